/*
 * Builds one sprite per NPC row, loading its image by id, and each frame flags which NPCs lie
 * below the player so the two paint passes can split them. Every loop shares the index field as
 * its counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcManager {

	private NpcSprite[] npcs;
	
	private int npcCount;
	private int index;
	
	
	/**
	 * Each row of npcData is id, x, y; count sizes the array, but only npcData.length entries are
	 * filled and walked.
	 */
	public NpcManager(int[][] npcData, int count) {
		npcs = new NpcSprite[count];
		this.npcCount = npcData.length;
		for(index = 0; index < npcCount; index++){
			npcs[index] = createNpc((byte) npcData[index][0], new int[][]{{npcData[index][1], npcData[index][2]}});
		}
	}
	
	/**
	 * A missing or unreadable image still yields a sprite, with a null image.
	 */
	private static NpcSprite createNpc(byte id, int[][] positions) {
		try {
			Image image = Image.createImage(new StringBuffer().append("/NPC/").append(id).append(".png").toString());
			return new NpcSprite(id, image, positions);
		} catch (Exception e) {
			return new NpcSprite(id, null, positions);
		}
	}
	
	/**
	 * NPCs whose Y is not greater than the player's go to paintBack; the rest go to paintFront.
	 */
	public final void update(Pet player) {
		for(index = 0; index < npcCount; index++){
			if(npcs[index].getY() <= player.getY()){
				npcs[index].setAbove(false);
			}else{
				npcs[index].setAbove(true);
			}
			npcs[index].update(player);
		}
	}
	
	/**
	 * paintFront and paintBack split on the same flag, so together they draw each NPC once.
	 */
	public final void paintFront(Graphics g, int camX, int camY){
		for(index = 0; index < npcCount; index++){
			if(npcs[index].isAbove()){
				npcs[index].paint(g, camX, camY);
			}
		}
	}
	
	public final void paintBack(Graphics g, int camX, int camY){
		for(index = 0; index < npcCount; index++){
			if(!npcs[index].isAbove()){
				npcs[index].paint(g, camX, camY);
			}
		}
	}
	
	public final void destroy() {
		if (npcs != null) {
			npcs = null;
		}
	}
}
