/*
 * The dimension and characteristic that every finite field here must report.
 */
package app.math.gf;

import java.math.BigInteger;

public interface FiniteField {

    int getDimension();

    BigInteger getCharacteristic();
}
