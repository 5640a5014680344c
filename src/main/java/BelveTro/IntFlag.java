/*
 * Mutable holder for an int value and an enabled flag that starts false.
 */
package BelveTro;

public class IntFlag {
    public int value;
    public boolean enabled;

    public IntFlag(int n) {
        this.value = n;
    }
}
