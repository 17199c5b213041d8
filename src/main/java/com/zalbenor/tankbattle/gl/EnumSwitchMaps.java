/*
 * Tables that turn the ordinal of each debris type and look-to type into a small case number from
 * 1 to 4, so callers can switch on a plain int. Each array is sized to its enum's constant count,
 * and a slot left unset stays 0, which matches no case.
 */
package com.zalbenor.tankbattle.gl;

import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.PolygonDebris;
import com.zalbenor.tankbattle.item.TankDebris;

class EnumSwitchMaps {
    static final int[] polygonDebrisTypeCases = new int[PolygonDebris.DebrisType.values().length];
    static final int[] tankDebrisTypeCases;
    static final int[] lookToTypeCases;

    static {
        // Each assignment sits in its own try, so a constant absent from the enum at run time
        // raises NoSuchFieldError, leaves only its own slot at 0, and the remaining entries still
        // get filled.
        try {
            polygonDebrisTypeCases[PolygonDebris.DebrisType.BOMB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            polygonDebrisTypeCases[PolygonDebris.DebrisType.WOOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            polygonDebrisTypeCases[PolygonDebris.DebrisType.ARMORY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            polygonDebrisTypeCases[PolygonDebris.DebrisType.LASERCANNON.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        tankDebrisTypeCases = new int[TankDebris.DebrisType.values().length];
        try {
            tankDebrisTypeCases[TankDebris.DebrisType.DEBRIS_ROLLER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            tankDebrisTypeCases[TankDebris.DebrisType.DEBRIS_CANNON.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            tankDebrisTypeCases[TankDebris.DebrisType.DEBRIS_HEAD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            tankDebrisTypeCases[TankDebris.DebrisType.DEBRIS_BODY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // LOOK_POSITION, LOOK_TARGET and LOOK_DIRECTION map to 1, 2 and 3 whatever their ordinals,
        // so reordering the enum does not change the case numbers.
        lookToTypeCases = new int[Player.LookToType.values().length];
        try {
            lookToTypeCases[Player.LookToType.LOOK_POSITION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            lookToTypeCases[Player.LookToType.LOOK_TARGET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            lookToTypeCases[Player.LookToType.LOOK_DIRECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
