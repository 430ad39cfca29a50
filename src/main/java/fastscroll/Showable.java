/*
 * Two-method contract for anything that can be shown and hidden.
 */
package fastscroll;

public interface Showable {

    void show();
    void hide();

}
