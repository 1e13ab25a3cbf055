/*
 * A polynomial over GF(2), held as the array of exponents of its nonzero terms. The constructor
 * and getExponents pass the array through x7.a_2.d, and equality and hashing are delegated to
 * other x7.a_2 helpers.
 */
package app.math.gf;

class GF2Polynomial
    implements Polynomial {

    protected final int[] exponents;

    GF2Polynomial(int[] exponents) {
        this.exponents = x7.a_2.d(exponents);
    }

    @Override
    public int[] getExponents() {
        return x7.a_2.d(exponents);
    }

    @Override
    public int getDegree() {
        // Relies on ascending exponents, which createBinaryExtension enforces, so the last entry
        // is the highest. For {0, 3, 7} the degree is 7.
        return exponents[exponents.length - 1];
    }

    public int hashCode() {
        return x7.a_2.i(exponents);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GF2Polynomial)) {
            return false;
        }
        GF2Polynomial that = (GF2Polynomial) obj;
        return x7.a_2.b(this.exponents, that.exponents);
    }
}
