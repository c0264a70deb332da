/*
 * Stores a count, two matrices and one vector as given, without validation or copying; the getters
 * return the same references.
 */
package keyspec;

import java.security.spec.KeySpec;

public class PartialKeySpec implements KeySpec {
    public int count;
    public short[][] matrixA;
    public short[] vector;
    public short[][] matrixB;

    /**
     * The vector is the last argument even though its field is declared before matrixB.
     */
    public PartialKeySpec(int count, short[][] matrixA, short[][] matrixB, short[] vector) {
        this.count = count;
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.vector = vector;
    }

    public short[][] getMatrixA() {
        return matrixA;
    }

    public short[]  getVector() {
        return vector;
    }

    public short[][] getMatrixB() {
        return matrixB;
    }

    public int getCount() {
        return count;
    }
}
