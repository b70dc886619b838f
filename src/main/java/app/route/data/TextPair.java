/*
 * Holds two related strings, first and second.
 */
package app.route.data;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
