/*
 * Holds one game's raiders record (package name, display name, strategy and forum URLs, a
 * timestamp, a support flag and a type code) and carries it between Android components as a
 * Parcelable. The constructors work out the type code from which URLs are present. The Parcel
 * constructor restores the fields in the exact order writeToParcel writes them. Identity in equals
 * and hashCode rests on the package name alone, so two items for the same package match in sets
 * and maps even when their URLs differ.
 */
package com.tencent.qqgamemi.raidersplugin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameItem implements Parcelable{
	/**
	 * -1 未获取，0 不是游戏，1 没有论坛，2 没有攻略，3 全部支持
	 */
	public final static int GAME_UNKNOW = -1;
	
	public final static int GAME_NOT_GAME = 0;
	
	public final static int GAME_NO_FORUM = 1;
	
	public final static int GAME_NO_STRATEGY = 2;
	
	public final static int GAME_COMPLETE = 3;
	
	public String packageName;
	public String name;
	public String strategyUrl;	
	public String forumUrl;
	public long	updateTimeStamp;
	public boolean bSupport;
	public int type;//-1 未获取，0 不是游戏，1 没有论坛，2 没有攻略，3 全部支持
	
	/**
	 * Only toString uses this, to print updateTimeStamp. Each item builds its own formatter, and
	 * the formatter is not written to the Parcel.
	 */
	private final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	public GameItem(){
		
	}
	
	/**
	 * Marks the package as known but not a game: both URLs are empty strings, bSupport is false,
	 * type is GAME_NOT_GAME, and the item is stamped with the current time.
	 */
	public GameItem(String gamePackageName,String gameName){
		this.packageName = gamePackageName;
		this.name = gameName;
		this.strategyUrl = "";
		this.forumUrl = "";
		updateTimeStamp = System.currentTimeMillis();
		bSupport = false;
		type = GAME_NOT_GAME;
	}
	
	public GameItem(String gamePackageName,String gameName,String strategyUrl,String forumUrl){
		this.packageName = gamePackageName;
		this.name = gameName;
		this.strategyUrl = strategyUrl;
		this.forumUrl = forumUrl;
		updateTimeStamp = System.currentTimeMillis();
		bSupport = true;
		// The strategy URL is tested first, so when both URLs are empty the type is
		// GAME_NO_STRATEGY. A strategy URL with forumUrl "" (as MainPlugin passes) gives
		// GAME_NO_FORUM, and only two non-empty URLs give GAME_COMPLETE.
		if (TextUtils.isEmpty(strategyUrl)) {
			type = GAME_NO_STRATEGY;
		}else if(TextUtils.isEmpty(forumUrl)) {
			type = GAME_NO_FORUM;
		}else {
			type = GAME_COMPLETE;
		}
	}
	
	public GameItem(
			String gamePackageName,
			String gameName,
			String strategyUrl,
			String forumUrl,
			long updateTimeStamp,
			boolean bSupport,
			int gameType){
		this.packageName = gamePackageName;
		this.name = gameName;
		this.strategyUrl = strategyUrl;
		this.forumUrl = forumUrl;
		this.updateTimeStamp = updateTimeStamp;
		this.bSupport = bSupport;
		this.type = gameType;
	}
	
	/**
	 * Hashes only packageName, to agree with equals; a null package name hashes to 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameItem other = (GameItem) obj;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the private Parcel constructor read for read, so a new
		// field has to be added at the same position in both.
		dest.writeString(packageName);
		dest.writeString(name);
		dest.writeString(strategyUrl);
		dest.writeString(forumUrl);
		dest.writeLong(updateTimeStamp);
		// The flag travels as int 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(bSupport ? 1 : 0);
		dest.writeInt(type);
	}

	private GameItem(Parcel in){
		packageName = in.readString();
		name = in.readString();
		strategyUrl = in.readString();
		forumUrl = in.readString();
		updateTimeStamp = in.readLong();
		bSupport = (in.readInt() == 1);
		type = in.readInt();
	}
	
	public static final Parcelable.Creator<GameItem> CREATOR = new Parcelable.Creator<GameItem>(){
		public GameItem createFromParcel(Parcel source) {
			return new GameItem(source);
		}
		public GameItem[] newArray(int size) {
			return new GameItem[size];
		}
		
	};
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(name);
		sb.append(";");
		
		sb.append(packageName);
		sb.append(";");
		
		sb.append(strategyUrl);
		sb.append(";");
		
		sb.append(forumUrl);
		sb.append(";");
		
		sb.append(getGameTypeDescribe(type));
		sb.append(";");
		
		sb.append(bSupport ? "bSupport" : "not Support");
		sb.append(";");
		
		sb.append(date.format(new Date(updateTimeStamp)));
		sb.append(";");
		sb.append("]");
		return sb.toString();
	}

	/**
	 * GAME_UNKNOW, and any value outside the five constants, falls through to "unknow type".
	 */
	private String getGameTypeDescribe(int gameType) {
		String result = "unknow type";
		if (gameType == GAME_UNKNOW) {
			// 未获取时保留默认描述
		}else if (gameType == GAME_NOT_GAME) {
			result = "not a game";
		}else if (gameType == GAME_COMPLETE) {
			result = "a game";
		}else if (gameType == GAME_NO_FORUM) {
			result = "game no forum";
		}else if (gameType == GAME_NO_STRATEGY) {
			result = "game no strategy";
		}
		
		return result;
	}
}
