/*
 * A polynomial described by its exponents and its degree.
 */
package app.math.gf;

public interface Polynomial {
    int[] getExponents();

    int getDegree();
}
