/*
 * Solves a linear system held as an N-row, (N+1)-column augmented matrix in place by Gauss-Jordan
 * elimination with partial pivoting, and logs matrices row by row. main runs the system x+y-z=1,
 * x+2y-2z=0, -2x+y+z=1, whose last column ends as 2, 2, 3.
 */
package com.taobao.mteam.blebase;

import android.util.Log;

import java.io.Serializable;

public class Gauss  implements Serializable {
	private static   String tag="Gauss";	
	public void getGaussJordan(double matrix[][],int N) { 
        double mnum;
        int mi = 0;
        for (int k = 0; k < N; k++) {
            mnum = 0;
            // Partial pivoting picks the row, from k down, with the largest absolute value in
            // column k, so the division below uses the biggest available pivot.
            for (int i = k; i < N; i++) {
                if (Math.abs(matrix[i][k]) > mnum) {
                    mnum = Math.abs(matrix[i][k]); 
                    mi = i;             
                }
            }
            for (int j = 0; j < N + 1; j++) {
                double t = matrix[k][j];
                matrix[k][j] = matrix[mi][j];
                matrix[mi][j] = t;
            }
            // Clears column k from every other row, above and below, after scaling the pivot row
            // to 1 at column k; once every k is done, a nonsingular system holds its solution in
            // column N.
            for (int i = 0; i < N; i++) {
                if (i != k) {
                    double ss = matrix[k][k];
                    for (int j = 0; j < N + 1; j++) {
                        matrix[k][j] = matrix[k][j] / ss;
                    }               
                    ss = matrix[i][k] / matrix[k][k];
                    for (int j = 0; j < N + 1; j++) {
                        matrix[i][j] = matrix[i][j] - matrix[k][j] * ss;
                    }
                }
            }
        }
    }
   
	public void printMatrix(double matrixTest[][],int N, int M){
		for (int i = 0; i <= N - 1; i++) {
			StringBuffer s=new StringBuffer();
			for (int j = 0; j <= M - 1; j++){
				s.append(matrixTest[i][j]+" ");
			}
			Log.d(tag,s.toString());
		}
	}

	public static void main(String[] args) {
		 Gauss gauss = new Gauss();
		double [][] matrixTest = new double[][]{
		        {1,1,-1,1},
		        {1,2,-2,0},
		        {-2,1,1,1}             
		};
		gauss.getGaussJordan(matrixTest, 3);
		System.out.print("经过高斯-约当消去法计算后的方程组："); 
		gauss.printMatrix(matrixTest, 3, 4);
	}
}
