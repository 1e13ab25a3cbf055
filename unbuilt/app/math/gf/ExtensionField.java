/*
 * A finite field built over a subfield, exposing its defining polynomial.
 */
package app.math.gf;

public interface ExtensionField
    extends FiniteField
{
    Polynomial getMinimalPolynomial();
}
