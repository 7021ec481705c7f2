/* Test makes one but calls nothing on it, so it holds nothing yet. */
public class Bezier {
}
