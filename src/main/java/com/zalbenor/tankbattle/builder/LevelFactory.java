/*
 * Builds a GameState level either from a Context and an AlbumLevelCreater.LevelBundle, which may
 * throw IOException, or from a name, and exposes a RendererFactory.
 */
package com.zalbenor.tankbattle.builder;

import android.content.Context;

import com.zalbenor.tankbattle.gl.RendererFactory;
import com.zalbenor.tankbattle.item.GameState;

import java.io.IOException;

public interface LevelFactory {
	GameState createLevel(Context context, AlbumLevelCreater.LevelBundle bundle)
			throws IOException;
	GameState createLevelByName(String name);
	RendererFactory getModelFactory();
}
