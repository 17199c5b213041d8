/*
 * Builds a GameState, either as a fixed arena from a level name or by parsing a text asset named
 * by a LevelBundle. The parser reads one entry per line, splits it on spaces and commas, and
 * dispatches on the first token, a keyword ending in a colon. Each keyword adds walls, tanks,
 * bombs, turrets, armories, wood blocks or rivers, or sets the view, shells and texts. Both paths
 * finish by giving the state the same Player and Snapshot. Tank headings and shell rotations are
 * random, drawn from one clock-seeded Random per builder.
 */
package com.zalbenor.tankbattle.builder;

import android.content.Context;

import com.zalbenor.tankbattle.gl.RendererFactory;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.Shell;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Snapshot;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;
import com.zalbenor.tankbattle.item.Box;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class LevelBuilder implements LevelFactory {

    private Random random;

    public LevelBuilder() {
        random = new Random(System.currentTimeMillis());
    }

    @Override
    public GameState createLevelByName(String level) {
        GameState result = new GameState();
        result.setMessage(level);
        result.setViewY(120);
        result.setViewX(120);
        result.setCurrentShell(new Shell(0, 0, -50, 0));
        result.addWall(new Box(0, 0, -15, 5, 5, 5, 0, 5));
        result.addWall(new Box(0, 0, -60, 120, 1, 5, 0, 5));
        result.addWall(new Box(0, 0, 60, 120, 1, 5, 0, 5));
        result.addWall(new Box(-60, 0, 0, 120, 1, 5, 90, 5));
        result.addWall(new Box(60, 0, 0, 120, 1, 5, 90, 5));
        Tank currentTank = new Tank(false);
        result.setCurrentTank(currentTank);
        Tank tank;
        for (int i = 0; i < 5; i++) {
            tank = new Tank(true);
            tank.setX(random.nextFloat() * 120 - 60);
            tank.setZ(random.nextFloat() * 120 - 60);
            tank.setHeading(random.nextFloat() * 2 * Math.PI);
            result.addTank(tank);
        }
        result.setPlayer(new Player(0, 3.8f, 7, 2, 7, 2));
        result.setStage(new Snapshot(0, 100, 0));
        return result;
    }

    @Override
    public GameState createLevel(Context context, AlbumLevelCreater.LevelBundle level) throws IOException {
        GameState result = new GameState();
        result.setMessage(level.getTitle());

        InputStream in = context.getAssets().open(level.getFileName());
        InputStreamReader streamReader = new InputStreamReader(in);
        BufferedReader reader = new BufferedReader(streamReader);
        String line = "";
        String[] tokens;
        Tank tank;
        float x1, z1, x2, z2;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped after trimming.
            if (line.isEmpty() || line.charAt(0) == '#')
                continue;
            // Runs of spaces and commas split the line, so "WALL: 0,0 30,40" gives WALL:, 0, 0, 30
            // and 40.
            tokens = line.split("[ ,]+");
            switch (tokens[0].trim()) {
                case "GROUND_TEXTURE:":
                    result.setCaption(tokens[1].trim());
                    break;
                case "PROFILE:":
                    // Not used when building the level
                    break;
                case "SCENE:":
                    // The first number sets viewY and the second sets viewX.
                    result.setViewY(Float.parseFloat(tokens[1].trim()));
                    result.setViewX(Float.parseFloat(tokens[2].trim()));
                    break;
                case "BOMB:":
                    float bombX = Float.parseFloat(tokens[1].trim());
                    float bombZ = Float.parseFloat(tokens[2].trim());

                    Bomb bomb = new Bomb();
                    bomb.setX(bombX);
                    bomb.setZ(bombZ);
                    result.addBomb(bomb);
                    break;
                case "OWNER:":
                    // The x, z and stock declared here are reused by later cases; the switch body
                    // is one scope, so each case assigns them before reading them.
                    float x = Float.parseFloat(tokens[1].trim());
                    float z = Float.parseFloat(tokens[2].trim());
                    int stock = Integer.parseInt(tokens[3].trim());
                    Tank currentTank = new Tank(false);
                    currentTank.setX(x);
                    currentTank.setZ(z);
                    currentTank.setMaxAmmo(stock);
                    currentTank.setHeading(random.nextFloat() * 2 * Math.PI);
                    // Each OWNER line replaces the current tank, so the last one wins; a file with
                    // none sets no current tank here.
                    result.setCurrentTank(currentTank);
                    break;
                case "ENEMY:":
                    x = Float.parseFloat(tokens[1].trim());
                    z = Float.parseFloat(tokens[2].trim());
                    stock = Integer.parseInt(tokens[3].trim());
                    tank = new Tank(true);
                    tank.setX(x);
                    tank.setZ(z);
                    tank.setMaxAmmo(stock);
                    tank.setHeading(random.nextFloat() * 2 * Math.PI);
                    result.addTank(tank);
                    break;
                case "WALL:":
                    x1 = Float.parseFloat(tokens[1].trim());
                    z1 = Float.parseFloat(tokens[2].trim());
                    x2 = Float.parseFloat(tokens[3].trim());
                    z2 = Float.parseFloat(tokens[4].trim());
                    // A wall is a box centred between the two endpoints, as long as the segment,
                    // rotated by the segment's angle in degrees. Example: 0,0 to 30,40 gives
                    // centre (15, 20), length 50 and rotation about 53.13.
                    float len = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (z2 - z1) * (z2 - z1));
                    double rotation = Math.atan2(z2 - z1, x2 - x1) * 180 / Math.PI;
                    Box box = new Box((x1 + x2) / 2, 0, (z1 + z2) / 2, len, 5, 5, rotation, 5.0f);
                    result.addWall(box);
                    break;
                case "HOME:":
                    x = Float.parseFloat(tokens[1].trim());
                    z = Float.parseFloat(tokens[2].trim());

                    // The shell rotation is random in [0, 360).
                    rotation = random.nextFloat() * 360;
                    Shell nextShell = new Shell(x, 0, z, rotation);
                    result.setNextShell(nextShell);
                    break;
                case "WALL_TEXTURE:":
                    result.setTip(tokens[1].trim());
                    break;
                case "TARGET:":
                    x = Float.parseFloat(tokens[1].trim());
                    z = Float.parseFloat(tokens[2].trim());

                    rotation = random.nextFloat() * 360;
                    Shell currShell = new Shell(x, 0, z, rotation);
                    result.setCurrentShell(currShell);
                    break;
                case "TITLE:":
                    // Not used when building the level
                    break;
                case "LASER:":
                    x = Float.parseFloat(tokens[1].trim());
                    z = Float.parseFloat(tokens[2].trim());
                    int ammo = Integer.parseInt(tokens[3].trim());
                    // The file gives the angle in degrees and the Turret receives radians; ARMORY
                    // does the same below.
                    rotation = Float.parseFloat(tokens[4].trim());
                    Turret turret = new Turret(x, 0, z, ammo, rotation * Math.PI / 180);
                    result.addTurret(turret);
                    break;
                case "ARMORY:":
                    x = Float.parseFloat(tokens[1].trim());
                    z = Float.parseFloat(tokens[2].trim());
                    ammo = Integer.parseInt(tokens[3].trim());
                    rotation = Float.parseFloat(tokens[4].trim());
                    Armory armory = new Armory(x, 0, z, ammo, rotation * Math.PI / 180);
                    result.addArmory(armory);
                    break;
                case "WOOD:":
                    x = Float.parseFloat(tokens[1].trim());
                    z = Float.parseFloat(tokens[2].trim());
                    ammo = Integer.parseInt(tokens[3].trim());
                    // Wood blocks use fixed 5, 5 arguments; only the position and the third token
                    // come from the file.
                    WoodBlock woodBlock = new WoodBlock(x, 0, z, 5, 5, ammo);
                    result.addWoodBlock(woodBlock);
                    break;
                case "RIVER:":
                    x1 = Float.parseFloat(tokens[1].trim());
                    z1 = Float.parseFloat(tokens[2].trim());
                    x2 = Float.parseFloat(tokens[3].trim());
                    z2 = Float.parseFloat(tokens[4].trim());
                    len = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (z2 - z1) * (z2 - z1));
                    rotation = Math.atan2(z2 - z1, x2 - x1) * 180 / Math.PI;
                    // Same geometry as WALL:, built as a SpinningBox with 0.01 in place of the
                    // wall's third size argument.
                    SpinningBox river = new SpinningBox((x1 + x2) / 2, 0, (z1 + z2) / 2, len, 5, 0.01f, rotation, 5.0f);
                    result.addRiver(river);
                    break;
                default:
                    break;
            }
        }
        // Closed in reverse order of wrapping once parsing finishes.
        reader.close();
        streamReader.close();
        in.close();
        // Player and stage are set exactly as in createLevelByName.
        result.setPlayer(new Player(0, 3.8f, 7, 2, 7, 2));
        result.setStage(new Snapshot(0, 100, 0));
        return result;
    }

    @Override
    public RendererFactory getModelFactory() {
        return new TankResourceCreater();
    }
}
