/*
 * Empty package-private class with no fields or methods.
 */
package com.zalbenor.tankbattle.item;

class Marker
{
}
