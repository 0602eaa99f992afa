/*
 * Optional smoothing of computed positions: a singleton keeps up to ten recent non-zero points
 * and, once it has more than three, clusters them with three-means and returns the newest point of
 * the most populated cluster. LocalLocation passes every native result through adjust. When
 * adjustment is off, the input is returned untouched.
 */
package com.taobao.mteam.localoc;

import java.util.ArrayList;
import java.util.List;

public class LocateAdjuster
{
  private static final int K = 3;
  private static final int MAX_COUNT = 10;
  private static final int MAX_ITER = 5;
  private static LocateAdjuster sLocateAdjuster = new LocateAdjuster();
  /**
   * While false, adjust returns its argument without recording it.
   */
  private boolean mUseAdjust = false;
  private List<Point> mPointList = new ArrayList();

  public static LocateAdjuster getInstance()
  {
    return sLocateAdjuster;
  }

  private LocateAdjuster()
  {
  }

  public Point adjust(Point point) {
    if (this.mUseAdjust) {
      // Null points, and points with x or y exactly zero, are not recorded, but they can still be
      // returned when the history is short.
      if ((point != null) && (point.x != 0.0D) && (point.y != 0.0D)) {
        this.mPointList.add(point);
      }

      // Caps the window at MAX_COUNT: the eleventh point pushes out the oldest.
      if (this.mPointList.size() > MAX_COUNT) {
        this.mPointList.remove(0);
      }

      // With three or fewer stored points there is nothing to cluster, so the input comes back as
      // is.
      if (K >= this.mPointList.size()) {
        return point;
      }

      // k-means over the recent points; the newest point of the largest cluster wins
      List<Point>[] clusters = new List[K];
      Point[] centers = new Point[K];
      for (int i = 0; i < K; i++) {
        clusters[i] = new ArrayList<Point>();
        // The first three stored points seed the centers, so the oldest points drive the initial
        // split.
        centers[i] = this.mPointList.get(i);
      }

      for (int iter = 0; iter < MAX_ITER; iter++) {
        for (List<Point> cluster : clusters) {
          cluster.clear();
        }
        for (Point p : this.mPointList) {
          double minDist = Double.MAX_VALUE;
          int nearest = 0;
          for (int j = 0; j < K; j++) {
            double dx = centers[j].x - p.x;
            double dy = centers[j].y - p.y;
            dx *= dx;
            dy *= dy;
            double dist = dx + dy;
            if (dist < minDist) {
              minDist = dist;
              nearest = j;
            }
          }
          clusters[nearest].add(p);
        }

        boolean changed = false;
        for (int j = 0; j < K; j++) {
          double sumX = 0.0D;
          double sumY = 0.0D;
          for (Point p : clusters[j]) {
            sumX += p.x;
            sumY += p.y;
          }

          sumX /= clusters[j].size();
          sumY /= clusters[j].size();
          // Convergence uses exact equality of the new means, and MAX_ITER bounds the loop to five
          // passes.
          if ((sumX != centers[j].x) || (sumY != centers[j].y)) {
            changed = true;
          }

          centers[j] = new Point(sumX, sumY, 0, 0.0D);
        }

        if (!changed) {
          break;
        }
      }

      int maxCluster = 0;
      int clusterCount = -1;
      for (int j = 0; j < K; j++) {
        // Strict comparison means a size tie goes to the lower cluster index.
        if (clusterCount < clusters[j].size()) {
          clusterCount = clusters[j].size();
          maxCluster = j;
        }
      }

      // The list keeps insertion order, so the last element is that cluster's most recent point,
      // which may differ from the point passed in.
      point = clusters[maxCluster].get(clusters[maxCluster].size() - 1);
    } return point;
  }
}
