/*
 * Renders a BlockEngine's GameState as a flat top-down map inside an Android View. Each draw reads
 * the state and computes one uniform scale that fits the world view size (getViewX by getViewY)
 * into the view. It then maps world x to screen X and world z to screen Y, with the world origin
 * at the view center; toScreen applies the same mapping to single points. Layers are painted in a
 * fixed order, so later ones cover earlier ones: walls, wood blocks, bombs, armories, rivers, the
 * player tank, enemy tanks, then shells. Nothing is drawn until setBlockEngine supplies an engine.
 */
package com.zalbenor.tankbattle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.engine.collision.CollisionChecker;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.WoodBlock;

import java.text.DecimalFormat;
import java.util.Vector;

/*
 *       坐标系统
 *  +-----------------------> X
 *  |
 *  |          ^
 *  |          |
 *  |       Z轴负向
 *  |          |
 *  |
 *  |
 *  v
 *  Z
 * */
public class GameSceneView extends View {

    /**
     * Null until setBlockEngine is called; while it is null, drawScene draws nothing and toScreen
     * returns null, and getTime needs it set before it is called.
     */
    private BlockEngine blockEngine = null;
    private OnScreenPosition onScreenPosition = null;

    /**
     * Declares no methods; the view only stores and returns an instance through its getter and
     * setter.
     */
    public interface OnScreenPosition {
    }

    /**
     * The shorter constructors chain to the three-argument one, passing null attributes and a
     * default style of 0.
     */
    public GameSceneView(Context context) {
        this(context, null);
    }

    public GameSceneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    //get the view px
    protected int dpToPx(double dp){
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by densityDpi over DENSITY_DEFAULT (160), and the int cast truncates: at 480 dpi,
        // dpToPx(2) gives 6, while at 200 dpi, dpToPx(1) gives 1.25, truncated to 1.
        int px = (int)(dp * (double)displayMetrics.densityDpi / (double)DisplayMetrics.DENSITY_DEFAULT);
        return  px;
    }

    /**
     * 对真实地图坐标进行转化，转换为按比例缩小后的屏幕坐标
     * @param x,y,z单位均为地图单位
     */
    public BlockEngineInterface.HitResult toScreen(float x, float y, float z) {
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (blockEngine == null) return null;
        GameState gameState= blockEngine.getGameState();
        float worldWidth = gameState.getViewX(); // in game units
        float worldHeight = gameState.getViewY();
        // The smaller ratio keeps the whole world view visible with the aspect ratio preserved: a
        // 1080x1920 view over a 100x200 world gives min(10.8, 9.6) = 9.6, so the map is 960 px
        // wide with 60 px left empty on each side.
        float scale = Math.min(bounds.width() / worldWidth, bounds.height() / worldHeight);
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        //地图单位坐标转屏幕坐标
        BlockEngineInterface.HitResult result = new BlockEngineInterface.HitResult();
        // The world origin maps to the view center, so world coordinates may be negative. Only x
        // and z are read; the height y is not used, and the depth is always 0 (in sight).
        result.screenX = x * scale + centerX;
        // Screen Y grows downward with z, as in the coordinate diagram; for example x=10, z=-5,
        // scale 9.6 and center (540, 960) give (636, 912).
        result.screenY = z * scale + centerY;
        result.depth = 0.0F;
        return result;
    }

    /**
     * 绘制游戏背景，战车等
     * @param canvas 画布对象
     */
    protected synchronized void drawScene(Canvas canvas) {
        // The method is synchronized on the view instance, and a new Paint is created on every
        // frame; all layers share this one Paint, so each draw helper sets its own style.
        if (canvas == null) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (blockEngine == null) {
            return;
        }

        GameState gameState= blockEngine.getGameState();

        float worldWidth = gameState.getViewX(); // in game units
        float worldHeight = gameState.getViewY();
        // This must stay identical to the transform in toScreen, or points returned by toScreen
        // will not line up with the drawn shapes.
        float scale = Math.min(bounds.width() / worldWidth, bounds.height() / worldHeight);
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        //绘制天险模块
        paint.setColor(Color.BLACK);
        // Walls are drawn without a destroyed check, whereas wood blocks and armories below skip
        // destroyed entries; bombs, rivers and shells are also drawn unfiltered.
        for (Box box : gameState.getWalls()) {
            this.drawWall(canvas, paint, box, centerX, centerY, scale);
        }

        //绘制砖块模块
        paint.setColor(Color.rgb(153, 102, 0));
        for (WoodBlock brick : gameState.getWoodBlocks()) {
            if (!brick.isDestroyed()) {
                this.drawBrick(canvas, paint, brick, centerX, centerY, scale);
            }
        }

        //绘制杂兵特殊弹头
        paint.setColor(Color.GRAY);
        for (Bomb pellet : gameState.getBombs()) {
            drawPellet(canvas, paint, pellet, centerX, centerY, scale);
        }

        //绘制铁块模块
        paint.setColor(Color.rgb(0,102,153));
        for (Armory block : gameState.getArmories()) {
            if (!block.isDestroyed()) {
                this.drawBlock(canvas, paint, block, centerX, centerY, scale);
            }
        }

        //绘制阻碍模块
        paint.setColor(Color.BLUE);
        for (SpinningBox water : gameState.getRivers()) {
            this.drawWater(canvas, paint, water, centerX, centerY, scale);
        }

        //绘制主角战车
        paint.setColor(Color.GREEN);
        // The player tank is drawn without an isDestroyed check and before the enemies, so enemy
        // tanks paint over it where they overlap.
        this.drawTank(canvas, paint, gameState.getCurrentTank(), centerX, centerY, scale);

        // The color is not changed again after this, so shells are drawn in red as well.
        paint.setColor(Color.RED);
        //绘制杂兵战车
        Vector<Tank> enemys = new Vector<>();
        // The loop walks a copy in a new Vector rather than the collection returned by getTanks,
        // so later changes to that collection do not affect this loop.
        enemys.addAll(gameState.getTanks());
        for (Tank tank : enemys) {
            if (!tank.isDestroyed()) {
                this.drawTank(canvas, paint, tank, centerX, centerY, scale);
            }
        }
        //绘制战车炮弹
        Vector<Shell2> shell2s = new Vector<>();
        // Shells are iterated through a copy in the same way as the tanks.
        shell2s.addAll(gameState.getBullets());
        for (Shell2 bullet : shell2s) {
            drawShell(canvas, paint, bullet, centerX, centerY, scale);
        }
    }

    /**
     * 绘制铁块
     * @param canvas
     * @param paint
     * @param block
     * @param centerX
     * @param centerY
     * @param scale
     */
    protected void drawBlock(Canvas canvas, Paint paint, Armory block, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        // Each corner goes through the same scale-and-center transform as toScreen, and the final
        // lineTo back to corner 0 closes the polygon; the corner array must have at least one
        // element.
        GeometryUtils.Point2[] corners = CollisionChecker.getRotatedRectCorners(block, block.getX(), block.getZ());
        Path path = new Path();
        path.moveTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x * scale + centerX, corners[i].y * scale + centerY);
        }
        path.lineTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制特殊弹头
     */
    protected void drawPellet(Canvas canvas, Paint paint, Bomb bomb, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        // The radius is a fixed 1 dp and does not grow with the world scale, so bombs keep the
        // same screen size at any zoom.
        canvas.drawCircle(bomb.getX() * scale + centerX, bomb.getZ() * scale + centerY, dpToPx(1), paint);
    }


    /**
     * 绘制水域
     * @param canvas
     * @param paint
     * @param water
     * @param centerX
     * @param centerY
     * @param scale
     */
    protected void drawWater(Canvas canvas, Paint paint, SpinningBox water, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        // Uses getRectCorners instead of the rotated variant used for armories; the drawing steps
        // are otherwise the same.
        GeometryUtils.Point2[] corners = CollisionChecker.getRectCorners(water, water.getX(), water.getZ());
        Path path = new Path();
        path.moveTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x * scale + centerX, corners[i].y * scale + centerY);
        }
        path.lineTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制炮弹
     * @param canvas
     * @param paint
     * @param shell
     * @param centerX
     * @param centerY
     * @param scale
     */
    protected void drawShell(Canvas canvas, Paint paint, Shell2 shell, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        // A fixed 2 dp radius, independent of the world scale; drawTank may leave the stroke width
        // changed, but that has no effect on a filled circle.
        canvas.drawCircle(shell.getX() * scale + centerX, shell.getZ() * scale + centerY, dpToPx(2), paint);
    }

    /**
     * 绘制坦克
     * @param canvas
     * @param paint
     * @param tank
     * @param centerX
     * @param centerY
     * @param scale
     */
    protected void drawTank(Canvas canvas, Paint paint, Tank tank, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        GeometryUtils.Point2[] corners = CollisionChecker.getTankCornersAt(tank, tank.getX(), tank.getZ());
        Path path = new Path();
        path.moveTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x * scale + centerX, corners[i].y * scale + centerY);
        }
        path.lineTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);// Ensure path is closed
        canvas.drawPath(path, paint);
        // Draw barrel of tank
        GeometryUtils.Point2 barrelEnd = CollisionChecker.getBarrelEnd(tank, tank.getAngle(), tank.getTurretAngle(), tank.getX(), tank.getZ());
        // STROKE and the 5 dp width stay on the shared Paint after this method returns; every draw
        // helper sets FILL first, so later shapes are still filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(5));
        canvas.drawLine(tank.getX() * scale + centerX, tank.getZ() * scale + centerY, barrelEnd.x * scale + centerX, barrelEnd.y * scale + centerY, paint);
    }

    /**
     * 绘制天险
     * @param canvas
     * @param paint
     * @param wall
     * @param centerX
     * @param centerY
     * @param scale
     */
    protected void drawWall(Canvas canvas, Paint paint, Box wall, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        // Walls take their outline from getBoxCorners; the path is built and closed the same way
        // as for the other polygons.
        GeometryUtils.Point2[] corners = CollisionChecker.getBoxCorners(wall, wall.getX(), wall.getZ());
        Path path = new Path();
        path.moveTo(corners[0].x * scale + centerX, corners[0].y  * scale + centerY);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x * scale + centerX, corners[i].y * scale + centerY);
        }
        path.lineTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制砖块
     * @param canvas
     * @param paint
     * @param brick
     * @param centerX
     * @param centerY
     * @param scale
     */
    protected void drawBrick(Canvas canvas, Paint paint, WoodBlock brick, float centerX, float centerY, float scale) {
        paint.setStyle(Paint.Style.FILL);
        // Wood blocks use getSquareCorners; drawScene calls this only for blocks that are not
        // destroyed.
        GeometryUtils.Point2[] corners = CollisionChecker.getSquareCorners(brick, brick.getX(), brick.getZ());
        Path path = new Path();
        path.moveTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        for (int i = 1; i < corners.length; i++) {
            path.lineTo(corners[i].x * scale + centerX, corners[i].y * scale + centerY);
        }
        path.lineTo(corners[0].x * scale + centerX, corners[0].y * scale + centerY);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制视图
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // 绘制游戏窗口内容
        super.draw(canvas);
        // super.draw runs first so the View's background is painted before the scene, leaving the
        // scene on top.
        drawScene(canvas);
    }

    public BlockEngine getBlockEngine() {
        return blockEngine;
    }

    public OnScreenPosition getOnScreenPosition() {
        return onScreenPosition;
    }

    protected String getTime() {
        // The "00" pattern pads to at least two digits; past 99 minutes the minutes field widens
        // to three digits.
        DecimalFormat decimalFormat= new DecimalFormat("00");

        long gameTime = System.currentTimeMillis() - blockEngine.getStartTime();
        // Clamps to zero when the start time lies ahead of the clock, so the display never shows
        // negative values.
        if (gameTime < 0) {
            gameTime = 0;
        }
        // Whole seconds are split into minutes and seconds: 125400 ms gives 125 s, which formats
        // as "02:05".
        int time = (int) (gameTime / 1000);
        int m = time / 60;
        int s = time % 60;

        return decimalFormat.format(m) + ":" + decimalFormat.format(s);
    }

    public void setBlockEngine(BlockEngine blockEngine) {
        // The setter does not request a redraw; the new engine is used at the next draw.
        this.blockEngine = blockEngine;
    }

    public void setOnScreenPosition(OnScreenPosition onScreenPosition) {
        this.onScreenPosition = onScreenPosition;
    }
}
