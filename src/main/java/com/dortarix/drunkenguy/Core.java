package com.dortarix.drunkenguy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

/** The game's state, which MainDrawView draws, and its rules: dishes thrown, their flight, hits and pieces. */
class Core {

	// Depths (latE6) and sideways offsets (lngE6) as MainDrawView's projection takes them.
	static final int TARGET_LAT = 10000;
	static final int OBJECT_LAT = 7500;
	static final int OBJECT_LNG = 2000;
	static final int THROW_LAT = 500;
	/** How far a dish flies and turns in one step, and how its pieces part and fall. */
	static final int DISH_SPEED = 1000;
	static final float DISH_TURN = 30f;
	static final int PIECES = 4;
	static final int PIECE_SPREAD = 300;
	static final int PIECE_FALL = 50;
	/** The height (lzzE6) under which fallen pieces are down. */
	static final int PIECE_DOWN = -400;
	/** A dish whose latE6 is this has ended, and MainDrawView skips it. */
	static final int ENDED = -1000;

	static Bitmap background_bitmap;
	static Item targetItem;
	static Item objectItem;
	static ArrayList<Item> trace_itemlist;
	static ArrayList<Item> laser_itemlist;
	static ArrayList<Bitmap> dish_bitmap_list;
	static ArrayList<Bitmap> broken_dish_bitmap_list1;
	static ArrayList<Bitmap> broken_dish_bitmap_list2;
	static Random rand = new Random();
	static int comboNum;

	/** A thing in the scene: the target, the object, a trace, or a thrown dish, which holds its arView. */
	static class Item {
		int latE6, lngE6, lzzE6;
		int width, height;
		Bitmap bm;
		boolean isHit;
		Paint dotYellowPaint;
		ARView arView;
	}

	/** A flying dish; once hit, its pieces at hit_lat, hit_lng and hit_lzz. */
	static class ARView {
		int latE6, lngE6, lzzE6;
		int bmIdx;
		float tiltDeg;
		boolean isHit;
		int[] hit_lat, hit_lng, hit_lzz;
	}

	/** Loads the art from the app's resources and sets up a new game. */
	static void load(Resources res) {
		background_bitmap = BitmapFactory.decodeResource(res, R.drawable.back1);
		dish_bitmap_list = bitmaps(res, R.drawable.b1, R.drawable.b2);
		broken_dish_bitmap_list1 = bitmaps(res, R.drawable.b1_1, R.drawable.b1_2, R.drawable.b1_3, R.drawable.b1_4,
				R.drawable.b1_5, R.drawable.b1_6, R.drawable.b1_7);
		broken_dish_bitmap_list2 = bitmaps(res, R.drawable.b1_8, R.drawable.b1_9, R.drawable.b1_10, R.drawable.b1_11,
				R.drawable.b1_12, R.drawable.b1_13);
		targetItem = standing(res, R.drawable.husband1, TARGET_LAT, 0);
		objectItem = standing(res, R.drawable.maid1, OBJECT_LAT, OBJECT_LNG);
		comboNum = 0;
		laser_itemlist = new ArrayList<Item>();
		trace_itemlist = null;
	}

	private static ArrayList<Bitmap> bitmaps(Resources res, int... ids) {
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		for (int id : ids)
			list.add(BitmapFactory.decodeResource(res, id));
		return list;
	}

	private static Item standing(Resources res, int id, int latE6, int lngE6) {
		Item item = new Item();
		item.bm = BitmapFactory.decodeResource(res, id);
		item.width = item.bm.getWidth();
		item.height = item.bm.getHeight();
		item.latE6 = latE6;
		item.lngE6 = lngE6;
		item.dotYellowPaint = new Paint();
		item.dotYellowPaint.setColor(Color.YELLOW);
		item.dotYellowPaint.setTextSize(24);
		item.dotYellowPaint.setTextAlign(Paint.Align.CENTER);
		return item;
	}

	/**
	 * Throws a dish from the player towards the column x of a view as wide as width: its lngE6 is the one
	 * that MainDrawView's projection puts at x at the target's depth.
	 */
	static void throwDish(float x, int width) {
		for (int i = laser_itemlist.size() - 1; i >= 0; i--)
			if (laser_itemlist.get(i).arView.latE6 == ENDED)
				laser_itemlist.remove(i);

		Item dish = new Item();
		dish.arView = new ARView();
		dish.arView.latE6 = THROW_LAT;
		dish.arView.lngE6 = (int) ((x - width / 2f) * TARGET_LAT / (width / 2f));
		laser_itemlist.add(dish);
		trace_itemlist = new ArrayList<Item>();
	}

	/** One step of the game on a view as wide as width: dishes fly, hit or miss, and their pieces fall. */
	static void step(int width) {
		for (int i = 0; i < laser_itemlist.size(); i++) {
			ARView dish = laser_itemlist.get(i).arView;
			boolean last = i == laser_itemlist.size() - 1;
			if (dish.latE6 == ENDED)
				continue;

			if (dish.isHit) {
				for (int j = 0; j < dish.hit_lat.length; j++) {
					dish.hit_lng[j] += (2 * j - dish.hit_lat.length + 1) * PIECE_SPREAD;
					dish.hit_lzz[j] -= PIECE_FALL;
				}
				if (dish.hit_lzz[0] < PIECE_DOWN)
					dish.latE6 = ENDED;
				continue;
			}

			if (last && trace_itemlist != null)
				trace_itemlist.add(trace(dish));
			dish.latE6 += DISH_SPEED;
			dish.tiltDeg += DISH_TURN;

			if (dish.latE6 >= objectItem.latE6 && overlaps(dish, objectItem, width)) {
				objectItem.isHit = true;
				targetItem.isHit = false;
				comboNum = 0;
				breakAt(dish, objectItem.latE6);
			} else if (dish.latE6 >= targetItem.latE6) {
				objectItem.isHit = false;
				if (overlaps(dish, targetItem, width)) {
					targetItem.isHit = true;
					comboNum++;
					breakAt(dish, targetItem.latE6);
				} else {
					targetItem.isHit = false;
					comboNum = 0;
					dish.latE6 = ENDED;
				}
			}
			if (last && (dish.isHit || dish.latE6 == ENDED))
				trace_itemlist = null;
		}
	}

	/**
	 * Whether the dish, at the item's depth, is within the item as MainDrawView draws it. There the item is
	 * width * 5000 / latE6 wide and the dish stands (lngE6 difference) * (view width / 2) / latE6 from it,
	 * so the depth cancels out.
	 */
	private static boolean overlaps(ARView dish, Item item, int width) {
		return Math.abs(dish.lngE6 - item.lngE6) * (long) width < 5000L * item.width;
	}

	private static void breakAt(ARView dish, int latE6) {
		dish.hit_lat = new int[PIECES];
		dish.hit_lng = new int[PIECES];
		dish.hit_lzz = new int[PIECES];
		Arrays.fill(dish.hit_lat, latE6);
		Arrays.fill(dish.hit_lng, dish.lngE6);
		Arrays.fill(dish.hit_lzz, dish.lzzE6);
		dish.isHit = true;
	}

	/** A small mark of the dish's bitmap where the dish is. */
	private static Item trace(ARView dish) {
		Item item = new Item();
		item.bm = dish_bitmap_list.get(0);
		item.width = item.bm.getWidth() / 4;
		item.height = item.bm.getHeight() / 4;
		item.latE6 = dish.latE6;
		item.lngE6 = dish.lngE6;
		item.lzzE6 = dish.lzzE6;
		return item;
	}
}
