/*
 * Detects collisions on the ground plane (X and Z) between moving shells, bombs, tanks and
 * obstacles. Each object becomes a point, a circle or a four-corner polygon built by rotating
 * half-extents around a centre, and a straight path or another outline is tested against it with
 * GeometryUtils.crossesPolygon, containsPoint or circleLineIntersection. Paths are either velocity
 * times the interval p or a fixed step along the object's angle. Predicted shapes use the tank's
 * predictX/predictZ and, when getNextState is not null, the next state's angles. A detected
 * contact comes back as a GeometryUtils.Node whose prev and next hold the pair and whose cost
 * holds p (a tiny constant for tank pairs); otherwise the result is null, or false for the boolean
 * variants.
 */
package com.zalbenor.tankbattle.engine.collision;

import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Attachment;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Shell;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;

/**
 * Holds only static methods and the nested Vec3 type; no static fields are kept, so each result
 * depends only on the arguments and on the objects' getters at call time.
 */
public class CollisionChecker
{
    /**
     * 获取坦克炮塔计算用顶点（不插值）
     * @return 炮管端部点的Point2D表示
     */
    public static GeometryUtils.Point2 getTurretPoint(Tank tank) 
    {
        // Present-frame barrel end: current heading, turret angle and position, with no
        // prediction; tankHitsTank tests it alongside the interpolated version.
        double actual_rotation = tank.getAngle();
        double actual_turret_rotation = tank.getTurretAngle();


        return CollisionChecker.getBarrelEnd(
                tank,
                actual_rotation,
                actual_turret_rotation,
                tank.getX(),
                tank.getZ());

    }

    /**
     * 获取插值后的坦克炮塔计算用顶点
     * @return 插值炮管端部点
     */
    public static GeometryUtils.Point2 getInterpolatedTurretPoint(Tank tank, float p) 
    {
        // Angles start as the current ones and are replaced by the next state's angles only when a
        // next state exists, while the position always comes from predictX/predictZ at p; with no
        // next state the barrel is rotated as it is now but placed where the tank is predicted to
        // be.
        double actual_rotation = tank.getAngle();
        double actual_turret_rotation = tank.getTurretAngle();

        if(tank.getNextState() != null)
        {
            actual_rotation = tank.getNextState().getAngle();
            actual_turret_rotation = tank.getNextState().getTurretAngle();
        }


        return CollisionChecker.getBarrelEnd(
                tank,
                actual_rotation,
                actual_turret_rotation,
                tank.predictX(p),
                tank.predictZ(p));

    }

    /**
     * 计算炸弹与坦克的碰撞
     * @param ball 炸弹
     * @param tank 坦克
     * @param p 计算间隔
     * @return 碰撞数据(未碰撞时null)
     */
    public static GeometryUtils.Node ballHitsTank(
        Bomb ball, 
        Tank tank, 
        float p)
    {
        // Containment test rather than a swept path: the bomb's current point is checked against
        // the tank's hull at its predicted centre and heading, grown by Bomb.bombOffset on every
        // side. The bomb's own motion during p plays no part; p only drives the tank's prediction
        // and is copied into cost. Either object being destroyed gives null.
        if(!tank.isDestroyed() && !ball.isDestroyed())
        {
            GeometryUtils.Point2[] expandedHull = getInflatedTankHull(tank, p, Bomb.bombOffset);
            
            GeometryUtils.Point2 ballPosition = new GeometryUtils.Point2(
                ball.getX(), 
                ball.getZ()
            );
            
            // Because the hull is inflated as a rectangle, its corner regions are square, so a
            // bomb near a corner can count as a hit while lying farther than bombOffset from the
            // un-inflated hull.
            if(GeometryUtils.containsPoint(ballPosition, expandedHull)) 
            {
                GeometryUtils.Node hitNode = new GeometryUtils.Node();
                hitNode.cost = p;
                hitNode.prev = ball;
                hitNode.next = tank;
                
                return hitNode;
            }
        }
        
        return null;
    }

    /**
     * Tests the shell's next fixed step against the tank's hull at its current position and
     * heading, with no inflation or prediction. p takes no part in the geometry and is only copied
     * into the node's cost; null comes back if either object is destroyed or the segment misses.
     */
    public static GeometryUtils.Node shellHitsTank(Attachment shell, Tank tank, float p)
    {
        if(tank.isDestroyed() || shell.isDestroyed())
        {
            return null;
        }
        GeometryUtils.Point2[] tank_vertices = CollisionChecker.getTankCornersAt(tank, tank.getX(), tank.getZ());


        // The segment length comes from getBaseOffset, not from elapsed time; e.g. a shell at (0,
        // 0) with angle 0 and base offset 2 ends at (2, 0), and at angle π/2 it ends near (0, 2).
        double step_length = shell.getBaseOffset();
        // 计算炮弹沿当前方向前进一步后的位置
        float final_x = shell.getX() + (float)(step_length * Math.cos(shell.getAngle()));
        float final_y = shell.getZ() + (float)(step_length * Math.sin(shell.getAngle()));

        GeometryUtils.Point2 shell_start = new GeometryUtils.Point2(shell.getX(), shell.getZ());
        GeometryUtils.Point2 shell_end = new GeometryUtils.Point2(final_x, final_y);


        // The hull corners arrive in order around the rectangle from getTankCorners, which is the
        // outline crossesPolygon is given.
        if(GeometryUtils.crossesPolygon(shell_start, shell_end, tank_vertices))
        {
            GeometryUtils.Node hitNode = new GeometryUtils.Node();
            hitNode.cost = p;
            hitNode.prev = shell;
            hitNode.next = tank;

            return hitNode;
        }

        return null;
    }

    /**
     * Sweeps the Shell2 along its velocity for interval p and tests that segment against the
     * Armory's rotated rectangle. The wall's corners come from its own position and angle, so it
     * is treated as still during p.
     */
    public static GeometryUtils.Node movingHitsRotatedRect(Shell2 ball, Armory wall, float p)
    {
        if(ball.isDestroyed())
        {
            return null;
        }

        //1. 计算墙面顶点
        GeometryUtils.Point2[] wall_vertices = CollisionChecker.getRotatedRectCorners(wall, wall.getX(), wall.getZ());

        //2. 计算时间p内的运动向量
        float ballXVelocity = ball.getVx();
        float ballZVelocity = ball.getVz();
        // Displacement over the interval is velocity times p; e.g. vx 8, vz -4 and p 0.25 give a
        // delta of (2, -1).
        float x_delta = ballXVelocity * p;
        float y_delta = ballZVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > wall.getCollisionRange() + wall.getWidth() / 2.0F)
        {
            // The check above compares only how far the ball travels in p with the wall's
            // collision range plus half its width, not the gap between the two; whenever the
            // travel is larger, null is returned without testing the path.
            return null;
        }

        //3.计算炮弹和障碍物的碰撞
        GeometryUtils.Point2 ball_start = new GeometryUtils.Point2(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Point2 ball_end = new GeometryUtils.Point2(
            ball.getX() + x_delta,
            ball.getZ() + y_delta);

        // On a crossing, the node records p and the pair with the ball as prev and the wall as
        // next, the same layout every moving test here uses.
        if(GeometryUtils.crossesPolygon(ball_start, ball_end, wall_vertices))
        {
            GeometryUtils.Node collide_info = new GeometryUtils.Node();
            collide_info.cost = p;
            collide_info.prev = ball;
            collide_info.next = wall;


            return collide_info;
        }

        return null;
    }

    /**
     * Treats the Bomb as a circle of radius Bomb.bombOffset at its position and tests the ball's
     * swept segment for p against it; null if either is destroyed, if the ball travels more than
     * twice bombOffset in p, or if no intersection is reported.
     */
    public static GeometryUtils.Node movingHitsBall(Shell2 ball, Bomb wall, float p)
    {
        if(wall.isDestroyed() || ball.isDestroyed())
        {
            return null;
        }

        //1. 计算墙面位置
        GeometryUtils.Node wall_pos = new GeometryUtils.Node(wall.getX(), wall.getZ());

        //2. 计算时间p内的运动向量
        float ballXVelocity = ball.getVx();
        float ballZVelocity = ball.getVz();
        float x_delta = ballXVelocity * p;
        float y_delta = ballZVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > Bomb.bombOffset * 2)
        {
            // The limit is twice the circle radius used below; e.g. with bombOffset 0.5, a ball
            // that travels 1.2 in p is skipped.
            return null;
        }

        //3.计算炮弹和障碍物的碰撞
        GeometryUtils.Node ball_start = new GeometryUtils.Node(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Node ball_end = new GeometryUtils.Node(
            ball.getX() + x_delta,
            ball.getZ() + y_delta);

        // Both empty nodes go to circleLineIntersection with the segment and circle; on a true
        // result only c_point1 is returned, tagged with p and the pair, and c_point2 is dropped.
        GeometryUtils.Node c_point1 =  new GeometryUtils.Node();
        GeometryUtils.Node c_point2 = new GeometryUtils.Node();

        if(GeometryUtils.circleLineIntersection(ball_start, ball_end, wall_pos, Bomb.bombOffset, c_point1, c_point2))
        {
            c_point1.cost = p;
            c_point1.prev = ball;
            c_point1.next = wall;


            return c_point1;
        }
        
        return null;
    }

    /**
     * Same sweep-against-circle test as movingHitsBall, but the Shell is a circle of fixed radius
     * 1.0 and the early exit uses the shell's collision range.
     */
    public static GeometryUtils.Node movingHitsShell(Shell2 ball, Shell wall, float p)
    {
        if(wall.isDestroyed() || ball.isDestroyed())
        {
            return null;
        }

        //1. 计算墙面位置
        GeometryUtils.Node wall_pos = new GeometryUtils.Node(wall.getX(), wall.getZ());

        //2. 计算时间p内的运动向量
        float ballXVelocity = ball.getVx();
        float ballZVelocity = ball.getVz();
        float x_delta = ballXVelocity * p;
        float y_delta = ballZVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > wall.getCollisionRange())
        {
            return null;
        }

        //3.计算炮弹和障碍物的碰撞
        GeometryUtils.Node ball_start = new GeometryUtils.Node(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Node ball_end = new GeometryUtils.Node(
            ball.getX() + x_delta,
            ball.getZ() + y_delta);

        GeometryUtils.Node c_point1 =  new GeometryUtils.Node();
        GeometryUtils.Node c_point2 = new GeometryUtils.Node();

        // The radius is the literal 1.0F, so the circle's size does not follow the
        // getCollisionRange value used in the early exit.
        if(GeometryUtils.circleLineIntersection(ball_start,
                ball_end,
                wall_pos,
                1.0F,
                c_point1,
                c_point2))
        {
            c_point1.cost = p;
            c_point1.prev = ball;
            c_point1.next = wall;


            return c_point1;
        }

        return null;
    }

    /**
     * Same test as movingHitsShell with a Turret as the circle: radius 1.0, early exit on the
     * turret's collision range, and null if either object is destroyed.
     */
    public static GeometryUtils.Node movingHitsCircle(Shell2 ball, Turret wall, float p)
    {
        if(wall.isDestroyed() || ball.isDestroyed())
        {
            return null;
        }

        //1. 计算墙面位置
        GeometryUtils.Node wall_pos = new GeometryUtils.Node(wall.getX(), wall.getZ());

        //2. 计算时间p内的运动向量
        float ballXVelocity = ball.getVx();
        float ballZVelocity = ball.getVz();
        float x_delta = ballXVelocity * p;
        float y_delta = ballZVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > wall.getCollisionRange())
        {
            return null;
        }

        //3.计算炮弹和障碍物的碰撞
        GeometryUtils.Node ball_start = new GeometryUtils.Node(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Node ball_end = new GeometryUtils.Node(
            ball.getX() + x_delta,
            ball.getZ() + y_delta);

        GeometryUtils.Node c_point1 =  new GeometryUtils.Node();
        GeometryUtils.Node c_point2 = new GeometryUtils.Node();

        if(GeometryUtils.circleLineIntersection(ball_start,
                ball_end,
                wall_pos,
                1.0F,
                c_point1,
                c_point2))
        {
            c_point1.cost = p;
            c_point1.prev = ball;
            c_point1.next = wall;


            return c_point1;
        }

        return null;
    }

    /**
     * Works in the tank's frame: the ball's velocity minus the tank's gives a relative
     * displacement over p, and that segment is tested against the hull at the tank's current
     * position and heading, so the tank's movement is folded into the ball's path instead of
     * moving the hull. The tank's turning during p is not part of the test.
     */
    public static GeometryUtils.Node movingHitsTank(Shell2 ball, Tank tank, float p)
    {
        if(tank.isDestroyed() || ball.isDestroyed())
        {
            return null;
        }

        //1. 计算等效墙面顶点
        GeometryUtils.Point2[] wall_vertices = CollisionChecker.getTankCornersAt(tank, tank.getX(), tank.getZ());

        //2. 计算炮弹运动向量,和等效运动向量
        float xRelativeVelocity = ball.getVx() - tank.getVx();
        // e.g. ball (10, 0), tank (4, 0) and p 0.5 give x_delta = (10 − 4)·0.5 = 3 and z_delta 0,
        // so a ball chasing a tank covers less ground relative to it.
        float zRelativeVelocity = ball.getVz() - tank.getVz();
        float x_delta = xRelativeVelocity * p;
        float z_delta = zRelativeVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > tank.getCollisionRange())
        {
            // The early exit uses the ball's own travel distance, not the relative displacement
            // that forms the segment, against the tank's collision range.
            return null;
        }

        //3.计算炮弹和等效障碍物的碰撞
        GeometryUtils.Point2 ball_start = new GeometryUtils.Point2(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Point2 ball_end = new GeometryUtils.Point2(
            ball.getX() + x_delta,
            ball.getZ() + z_delta);

        // A hit here means the relative segment crosses the current hull outline; the node stores
        // p, the ball as prev and the tank as next.
        if(GeometryUtils.crossesPolygon(ball_start, ball_end, wall_vertices))
        {
            GeometryUtils.Node collide_info = new GeometryUtils.Node();
            collide_info.cost = p;
            collide_info.prev = ball;
            collide_info.next = tank;


            return collide_info;
        }

        return null;
    }

    /**
     * Same sweep test as movingHitsRotatedRect, with the Box's outline from getBoxCorners and the
     * early exit on the box's collision range alone.
     */
    public static GeometryUtils.Node movingHitsBox(Shell2 ball, Box wall, float p)
    {
        if(ball.isDestroyed())
        {
            return null;
        }

        //1. 计算墙面顶点
        GeometryUtils.Point2[] wall_vertices = CollisionChecker.getBoxCorners(wall, wall.getX(), wall.getZ());

        //2. 计算时间p内的运动向量
        float ballXVelocity = ball.getVx();
        float ballZVelocity = ball.getVz();
        float x_delta = ballXVelocity * p;
        float y_delta = ballZVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > wall.getCollisionRange())
        {
            return null;
        }

        //3.计算炮弹和障碍物的碰撞
        GeometryUtils.Point2 ball_start = new GeometryUtils.Point2(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Point2 ball_end = new GeometryUtils.Point2(
            ball.getX() + x_delta,
            ball.getZ() + y_delta);

        if(GeometryUtils.crossesPolygon(ball_start, ball_end, wall_vertices))
        {
            GeometryUtils.Node collide_info = new GeometryUtils.Node();
            collide_info.cost = p;
            collide_info.prev = ball;
            collide_info.next = wall;


            return collide_info;
        }

        return null;
    }

    /**
     * Same sweep test for a WoodBlock, whose outline from getSquareCorners is a rotated square of
     * side getSize.
     */
    public static GeometryUtils.Node movingHitsSquare(Shell2 ball, WoodBlock wall, float p)
    {
        if(ball.isDestroyed())
        {
            return null;
        }

        //1. 计算墙面顶点
        GeometryUtils.Point2[] wall_vertices = CollisionChecker.getSquareCorners(wall, wall.getX(), wall.getZ());

        //2. 计算时间p内的运动向量
        float ballXVelocity = ball.getVx();
        float ballZVelocity = ball.getVz();
        float x_delta = ballXVelocity * p;
        float y_delta = ballZVelocity * p;

        //超出范围时跳过
        if(ball.getTravelDistance(p) > wall.getCollisionRange())
        {
            return null;
        }

        //3.计算炮弹和障碍物的碰撞
        GeometryUtils.Point2 ball_start = new GeometryUtils.Point2(
            ball.getX(),
            ball.getZ());
        GeometryUtils.Point2 ball_end = new GeometryUtils.Point2(
            ball.getX() + x_delta,
            ball.getZ() + y_delta);

        if(GeometryUtils.crossesPolygon(ball_start, ball_end, wall_vertices))
        {
            GeometryUtils.Node collide_info = new GeometryUtils.Node();
            collide_info.cost = p;
            collide_info.prev = ball;
            collide_info.next = wall;


            return collide_info;
        }

        return null;
    }

    /**
     * Flags an overlap between two tanks by testing points of one against the outline of the
     * other, mixing the current frame with the frame predicted at p. Null comes back when either
     * tank is not alive, when both speeds are exactly zero, or when no test fires.
     */
    public static GeometryUtils.Node tankHitsTank(Tank tankA, Tank tankB, float p)
    {
        // Tank pairs use isAlive, not isDestroyed, to decide whether to skip.
        if(!tankA.isAlive() || !tankB.isAlive())
        {
            return null;
        }
        // Exact float equality: a speed of 0.0001 on either tank still runs the full test.
        if(tankA.getSpeed() == 0.0f && tankB.getSpeed() == 0.0f)
        {
            return null; // A和B都未移动
        }

        boolean will_collide;

        // 1) 计算车身顶点和炮塔顶点
        // 当前帧车身与炮塔
        GeometryUtils.Point2 tankA_TurretPoint = CollisionChecker.getTurretPoint(tankA);
        GeometryUtils.Point2[] tankA_HullPoints = CollisionChecker.getTankHull(tankA);

        GeometryUtils.Point2 tankB_TurretPoint = CollisionChecker.getTurretPoint(tankB);
        GeometryUtils.Point2[] tankB_HullPoints = CollisionChecker.getTankHull(tankB);

        // 预计算插值车身和炮塔
        GeometryUtils.Point2 tankA_TurretPoint_interpolation = CollisionChecker.getInterpolatedTurretPoint(tankA, p);
        GeometryUtils.Point2[] tankA_HullPoints_interpolation = CollisionChecker.getInterpolatedTankHull(tankA, p);

        GeometryUtils.Point2 tankB_TurretPoint_interpolation = CollisionChecker.getInterpolatedTurretPoint(tankB, p);
        GeometryUtils.Point2[] tankB_HullPoints_interpolation = CollisionChecker.getInterpolatedTankHull(tankB, p);



        // 2) 炮管端点是否落入车身
        boolean priority_one = GeometryUtils.containsPoint(tankA_TurretPoint, tankB_HullPoints_interpolation) ||
            GeometryUtils.containsPoint(tankB_TurretPoint_interpolation, tankA_HullPoints) ||
            GeometryUtils.containsPoint(tankB_TurretPoint, tankA_HullPoints_interpolation) ||
            GeometryUtils.containsPoint(tankA_TurretPoint_interpolation, tankB_HullPoints) ||
            GeometryUtils.containsPoint(tankB_TurretPoint_interpolation, tankA_HullPoints_interpolation) ||
            GeometryUtils.containsPoint(tankA_TurretPoint_interpolation, tankB_HullPoints_interpolation);

        // The six barrel-end tests above each pair a barrel end with the other tank's hull, and
        // every pairing includes at least one predicted shape; current barrel against current hull
        // is not among them.
        if(priority_one)
        {
            will_collide = true;
        }
        else
        {
            // 3) 车身顶点是否落入另一车身
            //对A的车身顶点
            for(int i=0; i<tankA_HullPoints.length; ++i)
            {
                // The first corner of A's present hull found inside B's predicted hull ends this
                // loop.
                if(GeometryUtils.containsPoint(tankA_HullPoints[i], tankB_HullPoints_interpolation))
                {
                    priority_one = true;
                    break;
                }
            }

            //对B的车身顶点
            if(!priority_one)
            {
                for(int i=0; i<tankB_HullPoints.length; ++i)
                {
                    // Runs only when A's corners found nothing; B's present corners are tested
                    // against A's predicted hull.
                    if(GeometryUtils.containsPoint(tankB_HullPoints[i], tankA_HullPoints_interpolation))
                    {
                        priority_one = true;
                        break;
                    }
                }
            }

            //对A的预测车身顶点
            if(!priority_one)
            {
                for(int i=0; i<tankA_HullPoints_interpolation.length; ++i)
                {
                    // Predicted against predicted: A's interpolated corners inside B's
                    // interpolated hull.
                    if(GeometryUtils.containsPoint(tankA_HullPoints_interpolation[i], tankB_HullPoints_interpolation))
                    {
                        priority_one = true;
                        break;
                    }
                }
            }

            //对B的预测车身顶点
            if(!priority_one)
            {
                for(int i=0; i<tankB_HullPoints_interpolation.length; ++i)
                {
                    // Last pass, reached only if all earlier loops failed: B's interpolated
                    // corners inside A's interpolated hull.
                    if(GeometryUtils.containsPoint(tankB_HullPoints_interpolation[i], tankA_HullPoints_interpolation))
                    {
                        priority_one = true;
                        break;
                    }
                }
            }

            // priority_one is reused as the outcome of the corner loops, each skipped once an
            // earlier one finds a corner inside.
            will_collide = priority_one;
        }

        if(will_collide)
        {
            GeometryUtils.Node collide_info = new GeometryUtils.Node();
            // Unlike the projectile tests, cost is the fixed 1e-12 instead of p, with tankA as
            // prev and tankB as next.
            collide_info.cost = 0.000000000001f;
            collide_info.prev = tankA;
            collide_info.next = tankB;


            return collide_info;
        }

        return null;
    }

    /**
     * 获取目标感兴趣点坦克的炮管尖端点
     * @param horizontalRotation 水平旋转角（弧度）
     * @param turretRotation 叠加到水平旋转角上的炮塔旋转角（弧度）
     * @param bodyX 坦克X坐标
     * @param bodyZ 坦克Z坐标
     * @return 炮管尖端的3D坐标
     */
    public static Vec3 getBarrelTip(
        Tank tank,
        double horizontalRotation, 
        double turretRotation,
            float bodyX, 
            float bodyZ) 
    {
        // 计算水平投影和高度
        // 将炮管仰角（度）修正后转换为弧度
        double modifiedAngleDegrees = 90.0 - tank.getElevation();
        // Pitch is 90 minus the elevation in degrees, turned into radians. The returned Y is
        // 1.5·cos(pitch) + 2.0, so elevation 30 gives 1.5·0.5 + 2 = 2.75 and elevation 0 gives
        // 2.0; X and Z are offsets from bodyX/bodyZ along the combined heading.
        double radianValue = modifiedAngleDegrees / 180.0 * Math.PI;
        double heightAdjustment = 2.0;
        double barrelLength = 1.5;
        double cosineComponent = Math.cos(radianValue);
        double verticalOffset = barrelLength * cosineComponent + heightAdjustment;
        // 1.05f is a float literal widened to double, so baseReach is about 1.0499999523 rather
        // than exactly 1.05.
        double baseReach = 1.05f;
        double sineComponent = Math.sin(radianValue);
        // This value is the horizontal reach from the tank centre. It is
        // multiplied by cos and sin of the heading below. At elevation 30 it is 1.05 +
        // 1.5*sin(60°) ≈ 2.349.
        double horizontalReach = baseReach + barrelLength * sineComponent;

        // Hull and turret angles add; heading π/2 with turret 0 points the tip along +Z, so a
        // reach of 2.349 puts it near (bodyX, bodyZ + 2.349).
        double totalHorizontalAngle = horizontalRotation + turretRotation;
        double cosHorizontal = Math.cos(totalHorizontalAngle);
        double sinHorizontal = Math.sin(totalHorizontalAngle);
        double xCoordinate = horizontalReach * cosHorizontal;
        double zCoordinate = horizontalReach * sinHorizontal;

        // Y is taken straight from verticalOffset; no value from the tank's position is added to
        // it.
        return new CollisionChecker.Vec3(
                bodyX + (float)xCoordinate,
                (float)verticalOffset,
                bodyZ + (float)zCoordinate
        );
    }

    /**
     * 计算炮弹向量与盒子的碰撞情况
     * @param shell 炮弹
     * @param deltaTime 计算炮弹位移
     * @param wall 检查的墙
     * @return 是否碰撞
     */
    public static boolean shellPathCrossesBox(Attachment shell, float deltaTime, Box wall)
    {
        // Boolean form of a step test: the segment runs deltaTime units along the shell's angle
        // from its position, so deltaTime is used as a length and is not multiplied by a speed.
        // Either object being destroyed gives false.
        if(wall.isDestroyed() || shell.isDestroyed())
        {
            return false;
        }

        //1. 计算墙面顶点
        GeometryUtils.Point2[] wall_vertices = CollisionChecker.getBoxCorners(wall, wall.getX(), wall.getZ());


        // e.g. a shell at (1, 1) with angle π and deltaTime 3 ends near (-2, 1).
        double step_length = deltaTime; 

        float final_x = shell.getX() + (float)(step_length * Math.cos(shell.getAngle()));
        float final_y = shell.getZ() + (float)(step_length * Math.sin(shell.getAngle()));

        GeometryUtils.Point2 shell_start = new GeometryUtils.Point2(shell.getX(), shell.getZ());
        GeometryUtils.Point2 shell_end = new GeometryUtils.Point2(final_x, final_y);


        return GeometryUtils.crossesPolygon(shell_start, shell_end, wall_vertices);
    }

    /**
     * 计算炮弹向量与砖块的碰撞情况
     * @param shell 炮弹
     * @param deltaTime 计算炮弹位移
     * @param wall 检查的墙(砖块)
     * @return 是否碰撞
     */
    public static boolean shellPathCrossesSquare(Attachment shell, float deltaTime, WoodBlock wall)
    {
        // Same as shellPathCrossesBox, but the outline is the WoodBlock's square from
        // getSquareCorners.
        if(wall.isDestroyed() || shell.isDestroyed())
        {
            return false;
        }

        //1. 计算墙面顶点
        GeometryUtils.Point2[] wall_vertices = CollisionChecker.getSquareCorners(wall, wall.getX(), wall.getZ());

        double step_length = deltaTime; 

        float final_x = shell.getX() + (float)(step_length * Math.cos(shell.getAngle()));
        float final_y = shell.getZ() + (float)(step_length * Math.sin(shell.getAngle()));

        GeometryUtils.Point2 shell_start = new GeometryUtils.Point2(shell.getX(), shell.getZ());
        GeometryUtils.Point2 shell_end = new GeometryUtils.Point2(final_x, final_y);

        return GeometryUtils.crossesPolygon(shell_start, shell_end, wall_vertices);
    }

    /**
     * 获取带有旋转角的矩形顶点
     * @param rect 矩形
     * @param center_x 中心点x
     * @param center_y 中心点y
     * @return 点集
     */
    public static GeometryUtils.Point2[] getRotatedRectCorners(Armory rect, float center_x, float center_y)
    {
        // Width gives the half-extent along the angle and height the half-extent across it. Each
        // corner is the local point (±half_length, ±half_width) rotated by the angle, in the order
        // (+,−), (+,+), (−,+), (−,−), so neighbouring entries share an edge. Example: width 4,
        // height 2, angle 0 and centre (10, 5) give (12, 4), (12, 6), (8, 6), (8, 4); at angle π/2
        // the first corner becomes (11, 7).
        double half_length = rect.getWidth() / 2.0f;
        double half_width = rect.getHeight() / 2.0f;

        // 原始矩形顶点（相对于中心点）
        double dx1 =  half_length * Math.cos(rect.getAngle()) + half_width * Math.sin(rect.getAngle());
        double dy1 =  half_length * Math.sin(rect.getAngle()) - half_width * Math.cos(rect.getAngle());
        double dx2 =  half_length * Math.cos(rect.getAngle()) - half_width * Math.sin(rect.getAngle());
        double dy2 =  half_length * Math.sin(rect.getAngle()) + half_width * Math.cos(rect.getAngle());
        double dx3 = -half_length * Math.cos(rect.getAngle()) - half_width * Math.sin(rect.getAngle());
        double dy3 = -half_length * Math.sin(rect.getAngle()) + half_width * Math.cos(rect.getAngle());
        double dx4 = -half_length * Math.cos(rect.getAngle()) + half_width * Math.sin(rect.getAngle());
        double dy4 = -half_length * Math.sin(rect.getAngle()) - half_width * Math.cos(rect.getAngle());

        // 绝对顶点
        GeometryUtils.Point2[] vertices = new GeometryUtils.Point2[4];

        vertices[0] = new GeometryUtils.Point2((float)(center_x + dx1), (float)(center_y + dy1));
        vertices[1] = new GeometryUtils.Point2((float)(center_x + dx2), (float)(center_y + dy2));
        vertices[2] = new GeometryUtils.Point2((float)(center_x + dx3), (float)(center_y + dy3));

        vertices[3] = new GeometryUtils.Point2((float)(center_x + dx4), (float)(center_y + dy4));

        return vertices;
    }

    /**
     * 获取带有旋转角的长方形顶点
     * @param rect 矩形
     * @param center_x 中心点x
     * @param center_y 中心点y
     * @return 点集
     */
    public static GeometryUtils.Point2[] getRectCorners(SpinningBox rect, float center_x, float center_y)
    {
        // Same corner construction and order as getRotatedRectCorners, applied to a SpinningBox's
        // width, height and angle.
        double half_length = rect.getWidth() / 2.0f;
        double half_width = rect.getHeight() / 2.0f;

        // 原始矩形顶点（相对于中心点）
        double dx1 =  half_length * Math.cos(rect.getAngle()) + half_width * Math.sin(rect.getAngle());
        double dy1 =  half_length * Math.sin(rect.getAngle()) - half_width * Math.cos(rect.getAngle());
        double dx2 =  half_length * Math.cos(rect.getAngle()) - half_width * Math.sin(rect.getAngle());
        double dy2 =  half_length * Math.sin(rect.getAngle()) + half_width * Math.cos(rect.getAngle());
        double dx3 = -half_length * Math.cos(rect.getAngle()) - half_width * Math.sin(rect.getAngle());
        double dy3 = -half_length * Math.sin(rect.getAngle()) + half_width * Math.cos(rect.getAngle());
        double dx4 = -half_length * Math.cos(rect.getAngle()) + half_width * Math.sin(rect.getAngle());
        double dy4 = -half_length * Math.sin(rect.getAngle()) - half_width * Math.cos(rect.getAngle());

        // 绝对顶点
        GeometryUtils.Point2[] vertices = new GeometryUtils.Point2[4];

        vertices[0] = new GeometryUtils.Point2((float)(center_x + dx1), (float)(center_y + dy1));
        vertices[1] = new GeometryUtils.Point2((float)(center_x + dx2), (float)(center_y + dy2));
        vertices[2] = new GeometryUtils.Point2((float)(center_x + dx3), (float)(center_y + dy3));

        vertices[3] = new GeometryUtils.Point2((float)(center_x + dx4), (float)(center_y + dy4));

        return vertices;
    }

    /**
     * 获取坦克的轮廓
     * @param tank 坦克
     * @param actual_rotation 坦克整体角度
     * @param center_x 坦克中心点x
     * @param center_y 坦克中心点y
     * @return 点集
     */
    public static GeometryUtils.Point2[] getTankCorners(Tank tank, double actual_rotation, float center_x, float center_y)
    {
        // getTurretHeight is used directly as the half-extent along actual_rotation and
        // getHullRadius as the half-extent across it, without halving, in the corner order of
        // getRotatedRectCorners. The angle is a parameter so callers can pass the current or the
        // next-state heading. Example: half-extents 3 and 2 at angle 0 around (0, 0) give (3, −2),
        // (3, 2), (−3, 2), (−3, −2).
        double half_length = tank.getTurretHeight();
        double half_width = tank.getHullRadius();

        // 原始矩形顶点（相对于中心点）
        double dx1 =  half_length * Math.cos(actual_rotation) + half_width * Math.sin(actual_rotation);
        double dy1 =  half_length * Math.sin(actual_rotation) - half_width * Math.cos(actual_rotation);
        double dx2 =  half_length * Math.cos(actual_rotation) - half_width * Math.sin(actual_rotation);
        double dy2 =  half_length * Math.sin(actual_rotation) + half_width * Math.cos(actual_rotation);
        double dx3 = -half_length * Math.cos(actual_rotation) - half_width * Math.sin(actual_rotation);
        double dy3 = -half_length * Math.sin(actual_rotation) + half_width * Math.cos(actual_rotation);
        double dx4 = -half_length * Math.cos(actual_rotation) + half_width * Math.sin(actual_rotation);
        double dy4 = -half_length * Math.sin(actual_rotation) - half_width * Math.cos(actual_rotation);

        // 绝对顶点
        GeometryUtils.Point2[] vertices = new GeometryUtils.Point2[4];

        vertices[0] = new GeometryUtils.Point2((float)(center_x + dx1), (float)(center_y + dy1));
        vertices[1] = new GeometryUtils.Point2((float)(center_x + dx2), (float)(center_y + dy2));
        vertices[2] = new GeometryUtils.Point2((float)(center_x + dx3), (float)(center_y + dy3));

        vertices[3] = new GeometryUtils.Point2((float)(center_x + dx4), (float)(center_y + dy4));

        return vertices;
    }

    /**
     * 获取膨胀后的坦克的轮廓
     * @param tank 坦克
     * @param actual_rotation 坦克整体角度
     * @param center_x 坦克中心点x
     * @param center_y 坦克中心点y
     * @param expansion 膨胀量
     * @return 点集
     */
    public static GeometryUtils.Point2[] getInflatedTankCorners(
        Tank tank, 
        double actual_rotation, 
        float center_x, 
        float center_y,
        float expansion
    ) {
        // expansion is added to both half-extents, so each side moves out by expansion and the box
        // grows by 2·expansion along each axis; e.g. half-extents 3 and 2 with expansion 0.5
        // become 3.5 and 2.5.
        double half_length = tank.getTurretHeight() + expansion;
        double half_width = tank.getHullRadius() + expansion;
        
        // 原始矩形顶点（相对于中心点）
        double dx1 = half_length * Math.cos(actual_rotation) + half_width * Math.sin(actual_rotation);
        double dy1 = half_length * Math.sin(actual_rotation) - half_width * Math.cos(actual_rotation);
        double dx2 = half_length * Math.cos(actual_rotation) - half_width * Math.sin(actual_rotation);
        double dy2 = half_length * Math.sin(actual_rotation) + half_width * Math.cos(actual_rotation);
        double dx3 = -half_length * Math.cos(actual_rotation) - half_width * Math.sin(actual_rotation);
        double dy3 = -half_length * Math.sin(actual_rotation) + half_width * Math.cos(actual_rotation);
        double dx4 = -half_length * Math.cos(actual_rotation) + half_width * Math.sin(actual_rotation);
        double dy4 = -half_length * Math.sin(actual_rotation) - half_width * Math.cos(actual_rotation);
        
        // 绝对顶点
        GeometryUtils.Point2[] vertices = new GeometryUtils.Point2[4];
        
        vertices[0] = new GeometryUtils.Point2((float)(center_x + dx1), (float)(center_y + dy1));
        vertices[1] = new GeometryUtils.Point2((float)(center_x + dx2), (float)(center_y + dy2));
        vertices[2] = new GeometryUtils.Point2((float)(center_x + dx3), (float)(center_y + dy3));
        vertices[3] = new GeometryUtils.Point2((float)(center_x + dx4), (float)(center_y + dy4));

        return vertices;
    }
    /**
     * 获取坦克的轮廓
     * @param tank 坦克
     * @return 点集
     */
    public static GeometryUtils.Point2[] getTankCornersAt(Tank tank, float self_x, float self_y)
    {
        // The heading is always the tank's current angle; only the centre comes from the caller,
        // and shellHitsTank and movingHitsTank pass the current position.
        return CollisionChecker.getTankCorners(tank, tank.getAngle(), self_x, self_y);
    }

    /**
     * 获取盒子墙的轮廓
     * @param wall 墙
     * @param center_x 中心点x
     * @param center_y 中心点y
     * @return 点集
     */
    public static GeometryUtils.Point2[] getBoxCorners(Box wall, float center_x, float center_y)
    {
        // Same corner construction and order as getRotatedRectCorners, using the Box's width,
        // height and angle.
        double half_length = wall.getWidth() / 2;
        double half_width = wall.getHeight()/2;


        // 原始矩形顶点（相对于中心点）
        double dx1 =  half_length * Math.cos(wall.getAngle()) + half_width * Math.sin(wall.getAngle());
        double dy1 =  half_length * Math.sin(wall.getAngle()) - half_width * Math.cos(wall.getAngle());
        double dx2 =  half_length * Math.cos(wall.getAngle()) - half_width * Math.sin(wall.getAngle());
        double dy2 =  half_length * Math.sin(wall.getAngle()) + half_width * Math.cos(wall.getAngle());
        double dx3 = -half_length * Math.cos(wall.getAngle()) - half_width * Math.sin(wall.getAngle());
        double dy3 = -half_length * Math.sin(wall.getAngle()) + half_width * Math.cos(wall.getAngle());
        double dx4 = -half_length * Math.cos(wall.getAngle()) + half_width * Math.sin(wall.getAngle());
        double dy4 = -half_length * Math.sin(wall.getAngle()) - half_width * Math.cos(wall.getAngle());

        // 绝对顶点
        GeometryUtils.Point2[] vertices = new GeometryUtils.Point2[4];

        vertices[0] = new GeometryUtils.Point2((float)(center_x + dx1), (float)(center_y + dy1));
        vertices[1] = new GeometryUtils.Point2((float)(center_x + dx2), (float)(center_y + dy2));
        vertices[2] = new GeometryUtils.Point2((float)(center_x + dx3), (float)(center_y + dy3));

        vertices[3] = new GeometryUtils.Point2((float)(center_x + dx4), (float)(center_y + dy4));

        return vertices;
    }

    /**
     * 获取矩形的轮廓
     * @param wall 矩形
     * @param center_x 中心点x
     * @param center_y 中心点y
     * @return 点集
     */
    public static GeometryUtils.Point2[] getSquareCorners(WoodBlock wall, float center_x, float center_y)
    {
        // Both half-extents are getSize()/2, giving a square of side getSize rotated by the
        // block's angle; size 2 at angle π/4 puts the first corner about 1.414 from the centre
        // along +X.
        double half_length = wall.getSize() / 2.0f;
        double half_width = wall.getSize() / 2.0f;

        // 原始矩形顶点（相对于中心点）
        double dx1 =  half_length * Math.cos(wall.getAngle()) + half_width * Math.sin(wall.getAngle());
        double dy1 =  half_length * Math.sin(wall.getAngle()) - half_width * Math.cos(wall.getAngle());
        double dx2 =  half_length * Math.cos(wall.getAngle()) - half_width * Math.sin(wall.getAngle());
        double dy2 =  half_length * Math.sin(wall.getAngle()) + half_width * Math.cos(wall.getAngle());
        double dx3 = -half_length * Math.cos(wall.getAngle()) - half_width * Math.sin(wall.getAngle());
        double dy3 = -half_length * Math.sin(wall.getAngle()) + half_width * Math.cos(wall.getAngle());
        double dx4 = -half_length * Math.cos(wall.getAngle()) + half_width * Math.sin(wall.getAngle());
        double dy4 = -half_length * Math.sin(wall.getAngle()) - half_width * Math.cos(wall.getAngle());

        // 绝对顶点
        GeometryUtils.Point2[] vertices = new GeometryUtils.Point2[4];

        vertices[0] = new GeometryUtils.Point2((float)(center_x + dx1), (float)(center_y + dy1));
        vertices[1] = new GeometryUtils.Point2((float)(center_x + dx2), (float)(center_y + dy2));
        vertices[2] = new GeometryUtils.Point2((float)(center_x + dx3), (float)(center_y + dy3));

        vertices[3] = new GeometryUtils.Point2((float)(center_x + dx4), (float)(center_y + dy4));

        return vertices;
    }

    /**
     * 获取目标感兴趣点坦克的炮管尖端点
     * @param horizontalRotation 水平旋转角（弧度）
     * @param turretRotation 叠加到水平旋转角上的炮塔旋转角（弧度）
     * @param bodyX 坦克X坐标
     * @param bodyZ 坦克Z坐标
     * @return 炮管尖端的Point2D表示
     */
    public static GeometryUtils.Point2 getBarrelEnd(
            Tank tank,
            double horizontalRotation,
            double turretRotation,
            float bodyX,
            float bodyZ
    ) {
        // 将炮管仰角（度）修正后转换为弧度
        double pitchRadians = (90.0 - tank.getElevation()) / 180.0 * Math.PI;
        // 炮管尖端在水平面上的投影长度
        double horizontalProjection = 1.05f + 3.0 * Math.sin(pitchRadians);

        // 水平面内的炮管方向
        double horizontalDirection = horizontalRotation + turretRotation;
        // Reach in the ground plane is 1.05 + 3.0·sin(pitch), with pitch as in getBarrelTip, and
        // only X and Z are returned. Elevation 0 gives about 4.05, 30 about 3.65 and 90 about
        // 1.05; with heading and turret both 0 and elevation 0 the end sits at (bodyX + 4.05,
        // bodyZ).
        double dirX = Math.cos(horizontalDirection);
        double dirZ = Math.sin(horizontalDirection);

        // 炮管尖端在水平面上的位置
        return new GeometryUtils.Point2(
                bodyX + (float)(horizontalProjection * dirX),
                bodyZ + (float)(horizontalProjection * dirZ)
        );
    }

    /**
     * 获取坦克的车身轮廓
     * @param tank 坦克
     * @return 车身轮廓
     */
    public static GeometryUtils.Point2[] getTankHull(Tank tank)
    {
        // Present-frame hull: current heading and current X/Z, the same outline getTankCornersAt
        // gives for the tank's own position.
        double actual_rotation = tank.getAngle();

        return CollisionChecker.getTankCorners(tank, actual_rotation, tank.getX(), tank.getZ());
    }

    /**
     * 获取预测的坦克的车身轮廓
     * @param self 物理坦克
     * @param p 间隔
     * @return 预测的点集
     */
    public static GeometryUtils.Point2[] getInterpolatedTankHull(Tank self, float p)
    {
        // The heading falls back to the current angle when there is no next state, while the
        // centre always comes from predictX/predictZ at p, so getNextState affects only the
        // rotation.
        double actual_rotation = self.getAngle();

        if(self.getNextState() != null)
        {
            actual_rotation = self.getNextState().getAngle();
        }


        return CollisionChecker.getTankCorners(self, actual_rotation, self.predictX(p), self.predictZ(p));
    }

    public static GeometryUtils.Point2[] getInflatedTankHull(Tank self, float p, float expansion_size)
    {
        // Both branches pass the predicted centre at p and the same expansion; getNextState only
        // decides whether the heading is the next state's angle or the current one. ballHitsTank
        // calls this with Bomb.bombOffset as the expansion.
        double actual_rotation = self.getAngle();
        
        if (self.getNextState() != null) 
        {
            actual_rotation = self.getNextState().getAngle();
            return CollisionChecker.getInflatedTankCorners(
                self, 
                actual_rotation, 
                self.predictX(p), 
                self.predictZ(p),
                expansion_size
            );
        }
        
        return CollisionChecker.getInflatedTankCorners(
            self, 
            actual_rotation, 
            self.predictX(p), 
            self.predictZ(p),
            expansion_size
        );
    }

    /**
     * Three-float point returned by getBarrelTip; the fields are set once in the constructor and
     * only read through getters, with Y as the height and X/Z in the same ground plane as the rest
     * of this class.
     */
    public static class Vec3
    {
        private float x;
        private float y;
        private float z;

        public Vec3(float pos_x, float pos_y, float pos_z)
        {
            this.x = pos_x;
            this.y = pos_y;
            this.z = pos_z;
        }

        public float getX()
        {
            return this.x;
        }

        public float getY()
        {
            return this.y;
        }

        public float getZ()
        {
            return this.z;
        }
    }

}
