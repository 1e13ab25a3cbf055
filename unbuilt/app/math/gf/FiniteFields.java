/*
 * Factory for the finite fields. It keeps shared instances for GF(2) and GF(3).
 * createBinaryExtension checks an exponent array before wrapping it as a GF2Polynomial over the
 * shared GF(2). getPrimeField returns a shared instance for characteristic 2 or 3 and a new
 * PrimeField for anything larger.
 */
package app.math.gf;

import java.math.BigInteger;

public abstract class FiniteFields {

    static final FiniteField GF2 = new PrimeField(BigInteger.valueOf(2L));
    static final FiniteField GF3 = new PrimeField(BigInteger.valueOf(3L));

    public static ExtensionField createBinaryExtension(int[] exponents) {
        // Exponents are listed in ascending order, so the first one is the constant term. {0, 3,
        // 7} passes, {1, 3} fails here, and an empty array throws ArrayIndexOutOfBoundsException.
        if (exponents[0] != 0) {
            throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");
        }

        for (int i = 1; i < exponents.length; i++) {
            // Equal neighbours are rejected too, so {0, 3, 3} throws.
            if (exponents[i] <= exponents[i - 1]) {
                throw new IllegalArgumentException("Polynomial exponents must be montonically increasing");
            }
        }

        return new ExtensionFieldImpl(GF2, new GF2Polynomial(exponents));
    }

    public static FiniteField getPrimeField(BigInteger characteristic) {
        int bitLength = characteristic.bitLength();
        // The signum test is needed because bitLength ignores sign: -5 has bitLength 3 and would
        // otherwise pass. Zero and one have bitLength below 2.
        if (characteristic.signum() <= 0 || bitLength < 2) {
            throw new IllegalArgumentException("'characteristic' must be >= 2");
        }

        // After the check above, a bitLength below 3 leaves only 2 or 3, so the switch always
        // returns a shared instance here.
        if (bitLength < 3) {
            switch (characteristic.intValue()) {
                case 2:
                    return GF2;
                case 3:
                    return GF3;
            }
        }

        return new PrimeField(characteristic);
    }
}
