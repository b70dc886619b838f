/*
 * Pairs an integer id with a text value.
 */
package app.route.data;

public class IdText {
    public int id;
    public String text;

    public IdText(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
