package com.zalbenor.tankbattle.gl;

import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.PolygonDebris;
import com.zalbenor.tankbattle.item.TankDebris;

/**
 * Maps enum ordinals to fixed case numbers 1..n for switches over these enums, so those switches
 * keep working if the constants are reordered. Ordinals left unmapped stay 0 and match no case.
 */
class EnumSwitchMaps {
    static final int[] $SwitchMap$com$zalbenor$tankbattle$item$PolygonDebris$DebrisType = new int[PolygonDebris.DebrisType.values().length];
    static final int[] $SwitchMap$com$zalbenor$tankbattle$item$TankDebris$DebrisType;
    static final int[] $SwitchMap$com$zalbenor$tankbattle$item$Player$LookToType;

    static {
        // A constant missing at run time throws NoSuchFieldError. The error is swallowed so the
        // remaining constants still get mapped.
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$PolygonDebris$DebrisType[PolygonDebris.DebrisType.BOMB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$PolygonDebris$DebrisType[PolygonDebris.DebrisType.WOOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$PolygonDebris$DebrisType[PolygonDebris.DebrisType.ARMORY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$PolygonDebris$DebrisType[PolygonDebris.DebrisType.LASERCANNON.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zalbenor$tankbattle$item$TankDebris$DebrisType = new int[TankDebris.DebrisType.values().length];
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$TankDebris$DebrisType[TankDebris.DebrisType.DEBRIS_ROLLER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$TankDebris$DebrisType[TankDebris.DebrisType.DEBRIS_CANNON.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$TankDebris$DebrisType[TankDebris.DebrisType.DEBRIS_HEAD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$TankDebris$DebrisType[TankDebris.DebrisType.DEBRIS_BODY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zalbenor$tankbattle$item$Player$LookToType = new int[Player.LookToType.values().length];
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$Player$LookToType[Player.LookToType.LOOK_POSITION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$Player$LookToType[Player.LookToType.LOOK_TARGET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalbenor$tankbattle$item$Player$LookToType[Player.LookToType.LOOK_DIRECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
