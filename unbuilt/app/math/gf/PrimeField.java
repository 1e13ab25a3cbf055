/*
 * A prime field identified only by its characteristic. Two instances with the same characteristic
 * are equal and share a hash code, even when getPrimeField builds them separately for a value
 * above 3.
 */
package app.math.gf;

import java.math.BigInteger;

class PrimeField
implements FiniteField
{
    protected final BigInteger characteristic;

    PrimeField(BigInteger characteristic)
    {
        this.characteristic = characteristic;
    }

    public int getDimension()
    {
        // A prime field is its own base, so its dimension is always 1. Extension dimensions
        // multiply from this value.
        return 1;
    }

    public BigInteger getCharacteristic()
    {
        return characteristic;
    }

    public boolean equals(Object obj) {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PrimeField))
        {
            return false;
        }
        PrimeField other = (PrimeField)obj;
        return characteristic.equals(other.characteristic);
    }

    public int hashCode()
    {
        return characteristic.hashCode();
    }
}
