/*
 * Holds a pair of integer dimensions and derives new pairs that keep this pair's proportions while
 * matching one side of another pair. Ordering compares pixel areas, whereas equality and the hash
 * compare exact width and height.
 */
package camera;

public class AspectRatio implements Comparable {

    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Compares width × height, not proportions: 4x3 (12) sorts before 2x8 (16), and 2x6 and 3x4
     * compare as 0 though equals treats them as different.
     */
    public int compareRatio(AspectRatio otherRatio) {
        int ourArea = this.height * this.width;
        int otherArea = otherRatio.height * otherRatio.width;
        if (otherArea < ourArea) {
            return 1;
        }
        if (otherArea > ourArea) {
            return -1;
        }
        return 0;
    }

    public AspectRatio transpose() {
        return new AspectRatio(this.height, this.width);
    }

    /**
     * Cross-multiplies to compare proportions without division. If this pair is no wider than
     * otherRatio it keeps other's width, otherwise other's height, and scales the other side with
     * truncating division: 4x3 against 1920x1080 gives 4320 <= 5760, so 1920x1440.
     */
    public AspectRatio shrinkTo(AspectRatio otherRatio) {
        int aWidth = this.width * otherRatio.height;
        int aHeight = otherRatio.width * this.height;
        if (aWidth <= aHeight) {
            return new AspectRatio(otherRatio.width, (otherRatio.width * this.height) / this.width);
        } else {
            return new AspectRatio((this.width * otherRatio.height) / this.height, otherRatio.height);
        }
    }

    /**
     * Throws ClassCastException for anything that is not an AspectRatio.
     */
    @Override
    public int compareTo(Object other) {
        return compareRatio((AspectRatio) other);
    }

    /**
     * Same cross-multiplication with the test reversed: 4x3 against 1920x1080 gives 4320 < 5760,
     * so the height is kept and the result is 1440x1080. A zero width or height in this pair makes
     * the division throw ArithmeticException.
     */
    public AspectRatio growTo(AspectRatio otherRatio) {
        int aWidth = this.width * otherRatio.height;
        int aHeight = otherRatio.width * this.height;
        if (aWidth >= aHeight) {
            return new AspectRatio(otherRatio.width, (otherRatio.width * this.height) / this.width);
        } else {
            return new AspectRatio((this.width * otherRatio.height) / this.height, otherRatio.height);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        AspectRatio that = (AspectRatio) other;
        return this.width == that.width
                && this.height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * this.width + this.height;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
