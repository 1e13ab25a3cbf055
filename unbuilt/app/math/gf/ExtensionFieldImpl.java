/*
 * A finite field defined by a subfield and a minimal polynomial over it. Its dimension and
 * characteristic are derived from those two values, which also fully decide equality and hash
 * codes.
 */
package app.math.gf;

import java.math.BigInteger;

class ExtensionFieldImpl implements ExtensionField {
    protected final FiniteField subfield;
    protected final Polynomial minimalPolynomial;

    ExtensionFieldImpl(FiniteField subfield, Polynomial minimalPolynomial) {
        this.subfield = subfield;
        this.minimalPolynomial = minimalPolynomial;
    }

    public int getDimension() {
        // For example, GF2 has dimension 1, so a minimal polynomial of degree 8 gives dimension 1
        // × 8 = 8.
        return subfield.getDimension() * minimalPolynomial.getDegree();
    }

    public BigInteger getCharacteristic() {
        return subfield.getCharacteristic();
    }

    public Polynomial getMinimalPolynomial() {
        return minimalPolynomial;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Only another ExtensionFieldImpl can be equal, and then only when both the subfield and
        // the polynomial match.
        if (!(obj instanceof ExtensionFieldImpl)) {
            return false;
        }

        ExtensionFieldImpl other = (ExtensionFieldImpl) obj;
        return
                subfield.equals(other.subfield) &&
                        minimalPolynomial.equals(other.minimalPolynomial);
    }

    public int hashCode() {
        // Combines the subfield hash by XOR with a value that x7.c_2.a derives from the polynomial
        // hash and 16.
        return subfield.hashCode() ^ x7.c_2.a(minimalPolynomial.hashCode(), 16);
    }
}
