package com.zalbenor.tankbattle.engine.collision;

import com.zalbenor.tankbattle.item.Entity;

public class GeometryUtils {

    /**
     * Called as cross(ax, bx, ay, by), so the argument order is x, x, y, y. It returns ax*by -
     * bx*ay, the 2D cross product of vectors a and b.
     */
    private static float cross(float ax, float bx, float ay, float by) {
        return (ax * by) - (bx * ay);
    }

    /**
     * Returns the point where segment m0-m1 meets segment n0-n1, or null if they do not meet.
     * Touching endpoints count, because the sign tests reject only strictly positive products.
     * Example: m (0,0)-(2,0) and n (1,-1)-(1,1) give n0Side=-2, n1Side=2, m0Side=2, t=2/4=0.5, so
     * the point is (1,0).
     */
    public static Point2 segmentIntersection(Point2 m0, Point2 m1, Point2 n0, Point2 n1) {
        float n1Side;
        float n0Side;
        float m0Side;
        // n0Side and n1Side are the signed sides of n0 and n1 relative to line m0-m1.
        n0Side = cross(m0.x - n0.x, m1.x - n0.x, m0.y - n0.y, m1.y - n0.y);
        n1Side = cross(m0.x - n1.x, m1.x - n1.x, m0.y - n1.y, m1.y - n1.y);
        // Collinear segments: report the middle of the second segment if they overlap
        if (Math.abs(n0Side) < 1e-09 && Math.abs(n1Side) < 1e-09) {
            // m's endpoints are tested against n's bounding box, then n0 against m's (n inside m),
            // and the result is always n's midpoint rather than the overlap itself.
            if ((m1.x - n0.x) * (m1.x - n1.x) <= 0.0f && (m1.y - n0.y) * (m1.y - n1.y) <= 0.0f) {
                return new Point2((n0.x + n1.x) / 2.0f, (n0.y + n1.y) / 2.0f);
            } else if ((m0.x - n0.x) * (m0.x - n1.x) <= 0.0f && (m0.y - n0.y) * (m0.y - n1.y) <= 0.0f) {
                return new Point2((n0.x + n1.x) / 2.0f, (n0.y + n1.y) / 2.0f);
            } else if ((n0.x - m0.x) * (n0.x - m1.x) <= 0.0f && (n0.y - m0.y) * (n0.y - m1.y) <= 0.0f) {
                return new Point2((n0.x + n1.x) / 2.0f, (n0.y + n1.y) / 2.0f);
            } else {
                return null;
            }
        }
        // If n0 and n1 lie strictly on the same side of line m, the segments cannot cross.
        if (n0Side * n1Side > 0.0f) {
            return null;
        }
        // m0Side is the side of m0 relative to line n, and m0Side + n0Side - n1Side equals the side
        // of m1. A positive product therefore means m lies wholly on one side of n.
        m0Side = cross(n0.x - m0.x, n1.x - m0.x, n0.y - m0.y, n1.y - m0.y);
        if ((m0Side + n0Side - n1Side) * m0Side > 0.0f) {
            return null;
        }
        n1Side = n1Side - n0Side;
        if (Math.abs(n1Side) < 0.0f) {
            return null;
        } else {
            // t = m0Side / (n1Side - n0Side) is the fraction along m0-m1 at which the crossing lies.
            n1Side = m0Side / n1Side;
        }
        return new Point2(m0.x + (m1.x - m0.x) * n1Side, m0.y + (m1.y - m0.y) * n1Side);
    }

    /**
     * Every edge is tested, including the closing edge from the last vertex back to the first. An
     * empty array throws ArrayIndexOutOfBoundsException on that closing edge.
     */
    public static boolean crossesPolygon(Point2 m0, Point2 m1, Point2[] poly) {
        for (int i = 1, count = poly.length; i < count; i++) {
            if (segmentIntersection(m0, m1, poly[i - 1], poly[i]) != null) {
                return true;
            }
        }
        if (segmentIntersection(m0, m1, poly[poly.length - 1], poly[0]) != null) {
            return true;
        }
        return false;
    }

    /**
     * For an empty array the box stays inverted (min 1e9, max -1e9), so the method returns false
     * before any edge is indexed.
     */
    public static boolean containsPoint(Point2 point, Point2[] poly) {
        int i;
        float xMin;
        float yMin;
        float xMax;
        float yMax;
        xMin = 1.0E9f;
        yMin = 1.0E9f;
        xMax = -1.0E9f;
        yMax = -1.0E9f;
        for (Point2 p : poly) {
            if (xMin > p.x) {
                xMin = p.x;
            }
            if (yMin > p.y) {
                yMin = p.y;
            }
            if (xMax < p.x) {
                xMax = p.x;
            }
            if (yMax < p.y) {
                yMax = p.y;
            }
        }
        if (point.x < xMin
                || point.y < yMin
                || point.x > xMax
                || point.y > yMax) {
            return false;
        }
        // Ray casting: an odd number of crossed edges means the point lies inside. An edge counts
        // only when exactly one of its ends lies right of the ray, so a vertex on it counts once.
        Point2 pointNext = new Point2(point.x, 1000.0f);
        int crossings = 0;
        int count = poly.length;
        for (i = 1; i < count; i++) {
            if ((poly[i - 1].x > point.x) != (poly[i].x > point.x)
                    && segmentIntersection(point, pointNext, poly[i - 1], poly[i]) != null) {
                crossings++;
            }
        }
        if ((poly[poly.length - 1].x > point.x) != (poly[0].x > point.x)
                && segmentIntersection(point, pointNext, poly[poly.length - 1], poly[0]) != null) {
            crossings++;
        }
        return crossings % 2 != 0;
    }

    /**
     * Only the crossing nearer to lineStart is computed, and it is written to intersectionA. Both
     * outputs are first set to 65536, and intersectionB is never changed after that.
     */
    public static boolean circleLineIntersection(Node lineStart, Node lineEnd, Node center, float radius, Node intersectionA, Node intersectionB) {
        intersectionB.x = 65536.0f;
        intersectionA.x = 65536.0f;
        intersectionB.y = 65536.0f;
        intersectionA.y = 65536.0f;
        // A zero-length line makes dir NaN; every later comparison is then false, so the method
        // returns false.
        float lineLength = (float) Math.sqrt(((lineEnd.x - lineStart.x) * (lineEnd.x - lineStart.x)) + ((lineEnd.y - lineStart.y) * (lineEnd.y - lineStart.y)));
        Node dir = new Node();
        dir.x = (lineEnd.x - lineStart.x) / lineLength;
        dir.y = (lineEnd.y - lineStart.y) / lineLength;
        Node diff = new Node();
        diff.x = center.x - lineStart.x;
        diff.y = center.y - lineStart.y;
        float a = (diff.x * dir.x) + (diff.y * dir.y);
        float c = a * a;
        float b = (diff.x * diff.x) + (diff.y * diff.y);
        // This is r² minus the squared perpendicular distance from the centre to the line.
        // Example: line (0,0)-(10,0), centre (5,3), r=5 give a=5, b=34, discriminant 16, distance
        // 5-4=1, so A=(1,0).
        float discriminant = radius * radius - b + c;
        if (discriminant < 0.0f) {
            return false;
        }
        float distance = a - ((float) Math.sqrt(discriminant));
        // The crossing must lie between the ends within 1e-5; a start inside the circle gives a
        // negative distance and returns false.
        if (distance - 0.0d > -1.0E-5f && distance - lineLength < 1.0E-5f) {
            intersectionA.x = lineStart.x + (dir.x * distance);
            intersectionA.y = lineStart.y + (dir.y * distance);
            return true;
        }
        return false;
    }

    public static class Point2 {

        public float x;

        public float y;

        public Point2(float xx, float yy) {
            x = xx;
            y = yy;
        }
    }

    public static class Node {

        public float x;

        public float y;

        public float cost;

        public Entity next;

        public Entity prev;

        public Node(float xx, float yy) {
            x = xx;
            y = yy;
        }

        public Node() {
        }
    }
}
