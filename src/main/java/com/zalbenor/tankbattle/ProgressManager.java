/*
 * Keeps the player's progress in a lazily created, process-wide singleton: the unlocked level
 * count, the current level, the last album id, the best score per level and a stock of gifts. load
 * reads these from the default SharedPreferences and creates the three gift prototypes. save
 * writes everything back in one commit and walks those prototypes, so load has to run before save.
 * nextLevel advances the current level only up to the unlock count. The gift stock maps a key gift
 * to a vector of instances, and only addGift and takeGift are synchronized.
 */
package com.zalbenor.tankbattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.gift.Gift;
import com.zalbenor.tankbattle.gift.GiftLaser;
import com.zalbenor.tankbattle.gift.GiftLife;
import com.zalbenor.tankbattle.gift.GiftMult;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 游戏进度管理类
 */
public class ProgressManager {
	/**
	 * 单例
	 */
	private static ProgressManager instance;
	
	/**
	 * 解锁关卡数
	 */
	protected int unlockLevel = 0;
	
	/**
	 * 当前关卡
	 */
	protected int currentLevel = 0; 
	
	/**
	 * 最后所在的章节id
	 */
	protected int lastAlbumId = 0; 
	
	/**
	 * 关卡id -> 关卡评分
	 */
	private Map<Integer,Integer> levelScores = new HashMap<>();
	
	/**
	 * 礼包实例
	 */
	private Gift[] gifts = null;
	
	/**
	 * 礼包与库存的map
	 */
	private HashMap<Gift,Vector<Gift>> giftStock = new HashMap<Gift,Vector<Gift>>();
	
	/**
	 * 构造方法
	 */
	private ProgressManager(){
		
	}
	
	/**
	 * 加载关卡的评分
	 * @param context
	 * @param totalLevels
	 * @param settings
	 */
	private void loadLevelScores(Context context, int totalLevels, SharedPreferences settings){
		// 加载关卡分数信息
		for(int index = 0; index < totalLevels; index++){
			// 确定要读取的key
			String key = this.levelKey(index);
		
			// 如果key无效，则停止读取
			if(settings.contains(key) == false) break;
			
			// 读取值
			this.levelScores.put(index, settings.getInt(key, -1));			
		}
	}
	
	/**
	 * 将礼包与持有的数量保存到preference
	 * @param context
	 * @param editor
	 */
	private void saveGifts(Context context,SharedPreferences.Editor editor){
		// Each prototype's stock size is written under its gift key. A prototype with no stock
		// entry has its key removed, so an emptied stock is not reloaded with an old count.
		for(Gift gift:this.gifts){
			if(this.giftStock.containsKey(gift))
				editor.putInt(this.giftKey(gift), 
							  this.giftStock.get(gift).size());
			else 
				editor.remove(this.giftKey(gift));
		}
	}
	
	/**
	 * 装载礼包
	 * @param context
	 * @param settings
	 */
	private void loadGifts(Context context,SharedPreferences settings){
		for(Gift gift:this.gifts){
			String key = this.giftKey(gift);
			// Only keys holding a positive count are restored. That count is rebuilt as the same
			// number of clones of the prototype, keyed by the prototype itself; e.g. a stored
			// count of 3 yields a vector of three clones.
			if(settings.contains(key) 
					&& settings.getInt(key, -1) > 0){
				int stockNum = settings.getInt(key, -1);
				Vector<Gift> sameGifts = new Vector<Gift>();
				for(int index=0;index<stockNum;index++)
					sameGifts.add(gift.clone());
				this.giftStock.put(gift, sameGifts);
			}
		}
	}
	
	/**
	 * 保存关卡的评分
	 * @param context
	 * @param editor
	 */
	private void saveLevelScores(Context context, SharedPreferences.Editor editor){
		// 保存关卡分数信息
		for(Map.Entry<Integer,Integer> entry:this.levelScores.entrySet()){
			// 确定要保存的key
			String key = this.levelKey(entry.getKey());
			// Only levels present in the map are written, so keys for other levels stay as they
			// are in the preferences.
			editor.putInt(key, entry.getValue());
		}
	}
	
	/**
	 * 根据礼包信息，构造Preference的key字符串
	 * @param gift
	 * @return
	 */
	private String giftKey(Gift gift){
		return "gift_"+gift.getId();
	}
	
	/**
	 * 根据关卡信息，构造Preference的key字符串
	 * @param level
	 * @return
	 */
	private String levelKey(int level){
		return "level_"+level;
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static ProgressManager getInstance(){
		// Created on the first call and then reused by every later caller for the rest of the
		// process.
		if(instance == null)
			instance = new ProgressManager();
		return instance;
	}
	
	/**
	 * 获取最后的章节ID的key
	 * @return
	 */
	private String lastAlbumKey(){				
		return "last_album_id_";
	}
	
	/**
	 * 获取最后的关卡ID的key
	 * @return
	 */
	private String lastLevelKey(){				
		return "last_level_id_";
	}
	
	/**
	 * 获取已解锁关卡数的key
	 * @return
	 */
	private String unlockLevelKey(){				
		return "unlock_level_id_";
	}

	/**
	 * 获取当前关卡
	 * @return
	 */
	public int getCurrentLevel() {
		return currentLevel;
	}
	
	/**
	 * 获取关卡的评分
	 * @param level
	 * @return
	 */
	public int getLevelScore(int level){
		// -1 means no score has been recorded for the level.
		if(this.levelScores.containsKey(level))
			return this.levelScores.get(level);
		else return -1;
	}
	
	/**
	 * 记录关卡分数
	 * @param level
	 * @param score
	 */
	public void recordLevelScore(int level,int score){
		// Keeps the best score: a new score replaces the stored one only if it is strictly higher.
		// For example, with 2 stored, a new 3 is kept, while a new 1 or 2 changes nothing.
		if(this.levelScores.containsKey(level) == false || 
				this.levelScores.get(level) < score){
			this.levelScores.put(level, score);
		}
	}
	
	/**
	 * 保存到Perferences中 
	 * @param context
	 */
	public void save(Context context){
		// 获取Preferences中的游戏进度信息
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(this.unlockLevelKey(), this.unlockLevel);
		editor.putInt(this.lastLevelKey(), this.currentLevel);
		editor.putInt(this.lastAlbumKey(), this.lastAlbumId);		
		
		// 保存关卡分数信息
		this.saveLevelScores(context, editor);
		// 保存礼包信息
		this.saveGifts(context, editor);
		
		// commit writes synchronously, so all the puts and removes above land together in one
		// write.
		editor.commit();
	}
	
	/**
	 * 加载游戏进度
	 * @param totalLevels
	 */
	public void load(Context context,int totalLevels){
		// 获取Preferences中的游戏进度信息
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// 检查并恢复游戏进度
		this.unlockLevel = settings.getInt(this.unlockLevelKey(), 0);
		// With no saved current level, play resumes at the unlock count; e.g. 4 unlocked gives
		// current level 4.
		this.currentLevel = settings.getInt(this.lastLevelKey(), this.unlockLevel);
		this.lastAlbumId = settings.getInt(this.lastAlbumKey(),0);
		
		// 构造礼包示范实例
		if(this.gifts == null)
			this.gifts = new Gift[]{new GiftLife(context, 20),
					new GiftMult(context, 20),
					new GiftLaser(context, 20)};
		
		// 加载关卡信息
		this.loadLevelScores(context, totalLevels, settings);
		
		// 加载礼包信息
		this.loadGifts(context, settings);
	}
	
	
	/**
	 * 向游戏进度管理里添加礼包
	 * @param gift
	 */
	synchronized public void addGift(Gift gift){
		// 没有礼包代理时，以礼包自身为key，存入其克隆
		Gift key = gift.getKey();
		// Without a key, the passed gift itself becomes the map key and a clone of it goes into
		// the stock.
		if(key == null){
			key = gift;
			gift = gift.clone();
		}
		// 检查礼包代理是否存在
		if(this.giftStock.containsKey(key)){
			Vector<Gift> sameGifts = this.giftStock.get(key);
			// 添加礼包至对应的库存
			sameGifts.add(gift);
		}else{
			Vector<Gift> sameGifts = new Vector<Gift>();
			sameGifts.add(gift);
			this.giftStock.put(key, sameGifts);
		}
	}
	
	/**
	 * 从库存中取出一个礼包
	 * @param gift
	 */
	synchronized public Gift takeGift(Gift gift){
		// The argument must match a map key (a prototype or a getKey() result) under Gift's equals
		// and hashCode, otherwise null is returned.
		if(this.giftStock.containsKey(gift) == false) {
			return null;
		}else{
			// Takes the oldest gift from the front of the vector. When that empties the vector,
			// the whole entry is removed, which save then turns into removing the gift key.
			Vector<Gift> sameGifts = this.giftStock.get(gift);
			// 存量不为空
			if(sameGifts.size() > 0)
			{
				// 获取第一个礼包
				Gift firstGift = sameGifts.firstElement();
				// 从容器中删除该礼包
				sameGifts.removeElementAt(0);
				
				// 如果同类的礼包库存为空
				if(sameGifts.size() == 0){
					// 从库存清单中，删除
					this.giftStock.remove(gift);
				}
				return firstGift;
			}else{
				// 如果同类的礼包库存为空
				if(sameGifts.size() == 0){
					// 从库存清单中，删除
					this.giftStock.remove(gift);
				}
				// A vector found empty is also dropped from the map, and null is returned as for a
				// missing kind.
				return null;
			}
		}
	}
	
	/**
	 * 获取礼包与相应库存的列表
	 * @return
	 */
	public Map<Gift,Vector<Gift>> getGiftStock(){
		// Returns the live map itself, so callers see and can change the stock directly.
		return this.giftStock;
	}
	
	/**
	 * 设置当前关卡
	 * @param levelId
	 */
	public void setCurrentLevel(int levelId){
		this.currentLevel = levelId;
	}
	
	/**
	 * 设置最后章节
	 * @param albumId
	 */
	public void setLastAlbumId(int albumId){
		this.lastAlbumId = albumId;
	}
	
	/**
	 * 返回礼包实例列表
	 * @return
	 */
	public Gift[] getGifts(){
		return gifts;
	}
	
	/**
	 * 返回最后所在的章节ID
	 * @return
	 */
	public int getLastAlbumId(){
		return this.lastAlbumId;
	}

	/**
	 * 设置解锁关卡数
	 * @param level
	 */
	public void setUnlockLevel(int level) {
		this.unlockLevel = level;	
	}

	/**
	 * 获取最后一关的序号
	 * @return
	 */
	public int getLastLevel() {
		// The last level comes from the AlbumLevelCreater singleton, not from the totalLevels passed
		// to load().
		return AlbumLevelCreater.getInstance().getLastIndex();
	}

	/**
	 * 获取已解锁关卡
	 * @return
	 */
	public int getUnlockLevel() {
		return this.unlockLevel;
	}
	
	/**
	 * 增加章节ID
	 */
	public void advanceAlbum(){
		this.lastAlbumId++;
	}
	
	/**
	 * 进入下一关，返回关卡信息
	 * @return
	 */
	public AlbumLevelCreater.LevelBundle nextLevel(){
		// The current level advances only while it is below the unlock count. For example, current
		// 3 with 5 unlocked moves to 4 and returns its bundle, while current 5 with 5 unlocked
		// returns null and changes nothing.
		if(this.currentLevel < this.unlockLevel)
		{
			this.currentLevel++;
			return AlbumLevelCreater.getInstance().getBundle(this.currentLevel);
		}else
			return null;
	}

	/**
	 * 减少章节ID，不小于0
	 */
	public void retreatAlbum() {
		this.lastAlbumId--;
		// Clamps at zero: from 0 the id drops to -1 and is reset to 0.
		if(this.lastAlbumId < 0){
			lastAlbumId = 0;
		}
	}
	
	
}
