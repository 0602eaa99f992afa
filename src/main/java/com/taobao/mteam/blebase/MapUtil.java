/*
 * Estimates a position from lines whose start point A is a known position and whose length is a
 * measured distance. One line returns its start point, two lines interpolate between their start
 * points, and three lines build a linear system that Gauss reduces. N lines try every group of
 * three and keep the candidate with the smallest range. Each returned Point carries that range as
 * an error estimate. getAllGroup and count share the list field to collect index combinations.
 */
package com.taobao.mteam.blebase;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapUtil {
	private static final String tag="MapUtil";
	static DecimalFormat df = new DecimalFormat("#0.00");
	
	public static void main(String[] args) {
	}

	/**
	 * 为一个盲点 定位
	 */
	public Point getCase1(Line l1){
		// Returns l1's own start point, not a copy, after writing the line length into its range;
		// a null line gives null.
		Point p1 = null;
		if(l1!=null){
			p1 = l1.A;
			p1.range = l1.getLineDistance();
		}
		return p1;
	}
	
	
	/**
	 * 为两个盲点 定位
	 */
	public Point getCase2(Line l1,Line l2){
		Point p = new Point();
		Line lineCheck = new Line();
		lineCheck.A = l1.A;
		lineCheck.B = l2.A;
		
		// ff is how far along the segment from l1.A to l2.A the estimate sits, split in proportion
		// to the two distances: with dis 10, d1 2 and d2 8, ff is 2, so the point lies 2 units
		// from l1.A.
		double dis = lineCheck.getLineDistance();
		double ff = l1.getLineDistance() * dis
				/ (l1.getLineDistance() + l2
						.getLineDistance());
		p.X = l1.A.X + (l2.A.X - l1.A.X) * ff / dis;
		p.Y = l1.A.Y + (l2.A.Y - l1.A.Y) * ff / dis;
		
		// The range is the remaining leg of a right triangle with hypotenuse d1 and side ff; it is
		// NaN when dis exceeds d1 + d2.
		p.range = l1.getLineDistance() * l1.getLineDistance()
				- ff * ff;
		
		p.range = Math.sqrt(p.range);
		
		return p;
	}
	
  /**
   * 三点定位
   */
  public Point getCase3(Line line1, Line line2, Line line3) {
	  Log.d(tag, "开始计算定位");
	  Log.d(tag, line1.toString());
	  Log.d(tag, line2.toString());
	  Log.d(tag, line3.toString());
	  
    double x1 = line1.A.X;
    double y1 = line1.A.Y;

    double x2 = line2.A.X;
    double y2 = line2.A.Y;

    double x3 = line3.A.X;
    double y3 = line3.A.Y;

    double r1 = line1.d();
    double r2 = line2.d();
    double r3 = line3.d();
    
    Log.d(tag, "三个顶点:"+""+line1.A+","+line2.A+","+line3.A);
    Log.d(tag, "三距离长:"+""+r1+","+r2+","+r3);
    
    // Each row comes from subtracting two circle equations whose radii are the measured distance
    // plus a shared unknown r, which leaves a linear equation a·x + b·y + c·r = d.
    double d11 = r1 * r1 - r2 * r2 + x2 * x2 - x1 * x1 + y2
        * y2 - y1 * y1;
    double d21 = r2 * r2 - r3 * r3 + x3 * x3 - x2 * x2 + y3
        * y3 - y2 * y2;
    double d31 = r1 * r1 - r3 * r3 + x3 * x3 - x1 * x1 + y3
        * y3 - y1 * y1;

    double a1 = 2 * (x2 - x1);
    double b1 = 2 * (y2 - y1);
    double c1 = 2 * (r2 - r1);

    double a2 = 2 * (x3 - x2);
    double b2 = 2 * (y3 - y2);
    double c2 = 2 * (r3 - r2);

    double a3 = 2 * (x3 - x1);
    double b3 = 2 * (y3 - y1);
    double c3 = 2 * (r3 - r1);

    double[][] b = new double[][] { //
        { a1, b1, c1, d11 }, //
        { a2, b2, c2, d21 }, //
        { a3, b3, c3, d31 } //
    };

    // Reduces the matrix in place; the values logged below are the coefficients as built, not the
    // reduced ones.
    Gauss g = new Gauss();
    g.getGaussJordan(b, 3);
    
    Log.d(tag,"经过高斯-约当消去法计算后的方程组1：");

    Log.d(tag,df.format(a1)+"x+"+df.format(b1)+"y+"+df.format(c1)+"r="+df.format(d11));
    Log.d(tag,df.format(a2)+"x+"+df.format(b2)+"y+"+df.format(c2)+"r="+df.format(d21));
    Log.d(tag,df.format(a3)+"x+"+df.format(b3)+"y+"+df.format(c3)+"r="+df.format(d31));
    
    Point p1 = new Point();
    // After reduction, the last column of rows 0, 1 and 2 is read as x, y and r, and r's sign is
    // dropped to give the range.
    p1.X = b[0][3];
    p1.Y = b[1][3];
    p1.range = Math.abs(b[2][3]);
    
    Log.d(tag,"圆心定位1:"+""+p1);
    
    return p1;
  }

  public Point getCaseN(Line[] lines) {
    // Fewer than three lines, or a null array, gives null after an error log.
    if (lines == null || lines.length < 3) {
      Log.e(tag, "没有超过三线" + (lines == null ? 0 : lines.length));
      return null;
    } else {

      int size = lines.length;
      // Index triples in lexicographic order; four lines give 0,1,2 then 0,1,3, then 0,2,3 and
      // 1,2,3.
      List<int[]> list = getAllGroup(size, 3);

      Iterator<int[]> it = list.iterator();
      List<Point> listPoint = new ArrayList<Point>();

      while (it.hasNext()) {
        int[] index = it.next();

        Line[] line = new Line[3];
        for (int i = 0; i < 3; i++) {
          line[i] = lines[index[i]];
        }

        Point p = getCase3(line[0], line[1], line[2]);

        // Only candidates with both coordinates strictly positive are kept.
        if (p != null && p.X > 0 && p.Y > 0) {
          listPoint.add(p);
        } else {
          Log.d(tag,"错误点"+""+p);
        }
      }
      
      Log.d(tag,"可能的点："+""+listPoint);
      
       return getNPointCenter2(listPoint);
    }
  }

  /**
   * Returns the candidate with the smallest range below 100; an empty list, or one with no range
   * under 100, gives null. On ties the first candidate wins.
   */
  public Point getNPointCenter2(List<Point> points) {
	  Iterator<Point> it = points.iterator();
	  
	  Point point = null;
	  double minDis = 100;
	  
	  while(it.hasNext()){
		  Point p = it.next();
		  if(minDis>p.range){
			  minDis = p.range;
			  point = p;
		  }
	  }
	  
	  return point;
  }
  /**
   * 计算两点的中点
   */
  private static Point get2PointCenter(Point... points) {
    // Midpoint of the first two arguments; any further ones are not read.
    double centerX = (points[0].X + points[1].X) / 2;
    double centerY = (points[0].Y + points[1].Y) / 2;
    return new Point(centerX, centerY);
  }

  /**
   * 计算多点几何中心
   * 
   * @param points
   *            多点
   * @return 拟合的多点几何中心
   */
  private static Point getNPointCenter(List<Point> points) {
    // Centroid of the polygon formed by the points in list order, using the shoelace formula. For
    // the square (0,0),(2,0),(2,2),(0,2) the cross terms are 0, 4, 4 and 0, the area is 4 and both
    // sums are 24, which gives (1,1). One point is returned as it is, two give their midpoint and
    // none gives null.
    double sumArea = 0.0;// 多边形面积
    double pointX = 0.0, pointY = 0.0;// 重心坐标
    Point pointCenter = null;// 该多边形点的重心坐标点
    if (points.size() == 0) {
      pointCenter = null;
    } else if (points.size() == 1) {
      pointCenter = points.get(0);
    } else if (points.size() == 2) {
      pointCenter = get2PointCenter(points.get(0), points.get(1));
    } else {
      for (int i = 0; i < points.size() - 1; i++) {
        Point point0 = points.get(i);
        Point point1 = points.get(i + 1);
        double area = (point0.X * point1.Y - point1.X * point0.Y) / 2;// 三角形面积
        sumArea += area;
        pointX += (point0.X * point1.Y - point1.X * point0.Y)
            * (point0.X + point1.X);
        pointY += (point0.X * point1.Y - point1.X * point0.Y)
            * (point0.Y + point1.Y);
      }
      // Closes the polygon with the edge from the last point back to the first.
      Point point0 = points.get(points.size() - 1);
      Point point1 = points.get(0);
      double area = (point0.X * point1.Y - point1.X * point0.Y) / 2;
      sumArea += area;
      pointX += (point0.X * point1.Y - point1.X * point0.Y)
          * (point0.X + point1.X);
      pointY += (point0.X * point1.Y - point1.X * point0.Y)
          * (point0.Y + point1.Y);
      pointX = pointX / (6 * sumArea);
      pointY = pointY / (6 * sumArea);
      pointCenter = new Point(pointX, pointY);
    }
    return pointCenter;
  }

  /**
   * Scratch result shared by getAllGroup and count; getAllGroup replaces it on every call, so a
   * list returned earlier is not changed by later calls.
   */
  private List<int[]> list;

  private List<int[]> getAllGroup(int allNum, int selectedNum) {

    int[] num = new int[allNum];
    for (int i = 0; i < allNum; i++) {
      num[i] = i;
    }
    this.list = new ArrayList<int[]>();
    count(0, "", num, selectedNum);
    return list;
  }

  /**
   * Recursive include-or-skip walk: at index i it first adds num[i] to the comma-terminated prefix
   * and needs one fewer, then skips num[i]. When n reaches 0 the prefix, e.g. "0,2,3,", splits
   * into 0, 2 and 3, because split drops the trailing empty piece.
   */
  private void count(int i, String sb, int[] num, int n) {
    if (list == null)
      return;
    if (n == 0) {
      sb.substring(0, sb.length() - 1);
      String[] reg = sb.split(",");

      int[] data = new int[reg.length];
      for (int k = 0; k < data.length; k++) {
        data[k] = Integer.parseInt(reg[k]);
      }

      System.out.println(sb);
      list.add(data);
      return;
    } else {
      if (i == num.length) {
        return;
      } else {
        count(i + 1, sb + num[i] + ",", num, n - 1);
        count(i + 1, sb, num, n);
      }
    }

  }
}
