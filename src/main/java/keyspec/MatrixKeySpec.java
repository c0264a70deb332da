/*
 * Holds the parts of a key: two matrix and vector pairs, a permutation and an array of Polynomial
 * values, with no checks or computation. The constructor stores each array reference as given and
 * the getters return those same references, so later changes on either side are visible through
 * the spec.
 */
package keyspec;

import java.security.spec.KeySpec;

import org.bouncycastle.math.field.Polynomial;

public class MatrixKeySpec implements KeySpec {

    public int[] permutation;
    public Polynomial[] polynomials;
    public short[][] matrixA;
    public short[] vectorA;
    public short[][] matrixB;
    public short[] vectorB;

    public short[] getVectorA() {
        return vectorA;
    }

    /**
     * Argument order differs from field order: both A parts come first, then both B parts, then
     * permutation and polynomials.
     */
    public MatrixKeySpec(short[][] matrixA, short[] vectorA, short[][] matrixB, short[] vectorB, int[] permutation, Polynomial[] polynomials) {
        this.matrixA = matrixA;
        this.vectorA = vectorA;
        this.matrixB = matrixB;
        this.vectorB = vectorB;
        this.permutation = permutation;
        this.polynomials = polynomials;
    }

    public short[]  getVectorB() {
        return vectorB;
    }

    public short[][]  getMatrixA() {
        return matrixA;
    }


    public short[][] getMatrixB() {
        return matrixB;
    }

    public Polynomial[] getPolynomials() {
        return polynomials;
    }

    public int[] getPermutation() {
        return permutation;
    }

}
