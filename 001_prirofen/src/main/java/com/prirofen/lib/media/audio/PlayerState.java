/*
 * Mutable IPlayerState holder adding a position the interface does not expose.
 */
package com.prirofen.lib.media.audio;

public class PlayerState implements IPlayerState{
	/**
	 * Status starts at -3 until setStatus runs; loop type and position start at 0.
	 */
	int status = -3;
	int loopType = 0;
	int  postion = 0;
	public void setStatus(int status){
		this.status = status;
	}
	
	public void setLoopType(int loopType){
		this.loopType = loopType;
	}
   public int getStatus(){
	   return status;
   }
   public int getLoopType(){
	   return loopType;
   }
   
   public int getPostion(){
	   return postion;
   }
   public void setPostion(int postion){
	   this.postion = postion;
   }

}
