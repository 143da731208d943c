/*
 * Maps numeric entity types and variant codes to arrays of image file names for player ships,
 * monsters, UFOs and meteors. Monster numbers are halved so each pair shares one art set, and the
 * monster and sprite-sheet lookups use the same pair order. UFO types from 30 to 47 pick a family
 * from (type - 30) / 3 and a row from the remainder. Each lookup returns null for a number or code
 * outside its range, and the arrays returned are the table's own fields.
 */
package game;

public final class SpriteFileTable {

	/**
	 * Each ship type has a normal set and a glow set of three frames each.
	 */
	private String[] redShip = { "r1.png", "r2.png", "r3.png"  };
	private String[] redShipGlow = { "rg1.png", "rg2.png",
			"rg3.png"  };

	private String[] blueShip = {"l1.png", "l2.png", "l3.png"  };
	private String[] blueShipGlow = { "lg1.png", "lg2.png",
			"lg3.png"  };
	
	private String[] mysteryShip = { "m1.png", "m2.png", "m3.png" };
	private String[] mysteryShipGlow = { "mg1.png", "mg2.png",
			"mg3.png" };

	//frames for the regular monsters
	private String[] monster0Glow = { "g0_g_1.png", "g0_g_3.png" };

	private String[] monster0Mid = { "g0_m_1.png" };

	private String[] monster1Glow = { "g1_g_1.png", "g1_g_3.png" };

	private String[] monster1Mid = { "g1_m_1.png" };
	
	
	private String[] monster2MidGlow = { "g2_m_g_1.png", "g2_m_g_3.png" };
	
	private String[] monster3Glow = { "g3_g_1.png", "g3_g_4.png",
			"g3_g_6.png", "g3_g_7.png" };

	private String[] monster3Mid = { "g3_m_1.png" };
	
	

	private String[] monster4Glow = { "g4_g_1.png", "g4_g_3.png",
			 "g4_g_5.png" };

	private String[] monster4Mid = { "g4_m_1.png" };

	private String[] monster5Glow = { "g5_g_1.png", "g5_g_3.png" };

	private String[] monster5Mid = { "g5_m_1.png" };

	private String[] monster6Glow = { "g6_g_1.png", "g6_g_4.png" };

	private String[] monster6Mid = { "g6_m_1.png" };

	private String[] monster7Mid=
		{ "g7_m_2.png", "g7_m_3.png" };
	private String[] monster7MidGlow = { "g7_m_g_2.png", "g7_m_g_3.png" };

	private String[] monster8Glow = { "g8_g_2.png", "g8_g_3.png" };

	private String[] monster8Mid = { "g8_m_1.png" };

	private String[] monster9Mid = { "g9_m_1.png" };

	private String[] monster9MidGlow = { "g9_m_g_2.png", "g9_m_g_3.png" };

	//frames for the UFOs
	private String[][] ufo0Frames = {
			{ "fd0_1.png", "fd0_2.png", "fd0_3.png" },
			{ "fd0_1_b.png", "fd0_2_b.png", "fd0_3_b.png" },
			{ "fd0_1_c.png", "fd0_2_c.png", "fd0_3_c.png" } };

	/**
	 * Every UFO family has rows for the base, _b and _c forms; only ufo0Frames has three frames
	 * per row.
	 */
	private String[][] ufo1Frames = { { "fd1.png" }, { "fd1_b.png" },
			{ "fd1_c.png" } };

	private String[][] ufo2Frames = { { "fd2.png" }, { "fd2_b.png" },
			{ "fd2_c.png" } };

	private String[][] ufo3Frames = { { "fd3.png" }, { "fd3_b.png" },
			{ "fd3_c.png" } };

	private String[][] ufo4Frames = { { "fd4.png" }, { "fd4_b.png" },
			{ "fd4_c.png" } };

	private String[][] ufo5Frames = { { "fd5.png" }, { "fd5_b.png" },
			{ "fd5_c.png" } };

	/**
	 * Six explosion frames; this is the only array read directly instead of through a lookup.
	 */
	String[] explosionImages = {"bzz1.png", "bzz2.png", "bzz3.png", "bzz4.png", "bzz5.png", "bzz6.png" };
	private String[] bigMeteorImages = { "ysd_1.png", "ysd_2.png"};
	private String[] smallMeteorImages = { "ysx_1.png", "ysx_2.png", "ysx_3.png" , "ysx_4.png"};

	public final String[] getPlayerImages(int shipType, String variant) {
		if (shipType == 1) {
			// Compares by reference, so only the literal N selects the normal set; any other
			// value, including null, returns the glow frames.
			if (variant == "N")
				return redShip;
			else
				return redShipGlow;
		}else if (shipType == 2) {
			if (variant == "N")
				return blueShip;
			else
				return blueShipGlow;
		}else if (shipType == 3) {
			if (variant == "N")
				return mysteryShip;
			else
				return mysteryShipGlow;
		}
		return null;
	}

	public final String[] getMonsterImages(int monsterNumber, String variant) {
		// Integer division pairs the numbers: 7 / 2 = 3 selects monster1, and -1 / 2 = 0 still
		// selects monster0. Any variant other than the literal M returns the glow frames.
		if (monsterNumber / 2 == 0) {
			if (variant == "M")
				return monster0Mid;
			else
				return monster0Glow;
		} else if (monsterNumber / 2 == 1) {
			if (variant == "M")
				return monster8Mid;
			else
				return monster8Glow;
		} else if (monsterNumber / 2 == 2) {
			if (variant == "M")
				return monster6Mid;
			else
				return monster6Glow;
		} else if (monsterNumber / 2 == 3) {
			if (variant == "M")
				return monster1Mid;
			else
				return monster1Glow;
		} else if (monsterNumber / 2 == 4) {
			if (variant == "M")
				return monster4Mid;
			else
				return monster4Glow;
		} else if (monsterNumber / 2 == 5) {
				// Numbers 10 and 11 return this one array whatever the variant.
				return monster2MidGlow;
		}  
		else if (monsterNumber / 2 == 6) {
			if (variant == "M")
				return monster3Mid;
			else
				return monster3Glow;
		} else if (monsterNumber / 2 == 7) {
			if (variant == "M")
				return monster5Mid;
			else
				return monster5Glow;
		} 
		else if (monsterNumber / 2 == 8) {
			if (variant == "M")
				return monster7Mid;
			else
				return monster7MidGlow;
		} 
		else if (monsterNumber / 2 == 9) {
			if (variant == "M")
				return monster9Mid;
			else
				return monster9MidGlow;
		} 
		return null;
	}

	/**
	 * Uses the same pairing as getMonsterImages, so 2 or 3 gives g8_s.png alongside the monster8
	 * frames.
	 */
	public static String getSpriteSheetName(int monsterNumber) {
		if (monsterNumber / 2 == 0) {
			return "g0_s.png";
		} else if (monsterNumber / 2 == 1) {
			return "g8_s.png";
		} else if (monsterNumber / 2 == 2) {
			return "g6_s.png";
		} else if (monsterNumber / 2 == 3) {
			return "g1_s.png";
		} else if (monsterNumber / 2 == 4) {
			return "g4_s.png";
		} else if (monsterNumber / 2 == 5) {
			return "g2_s.png";
		} 
			else if (monsterNumber / 2 == 6) {
			return "g3_s.png";
		} 
			else if (monsterNumber / 2 == 7) {
			return "g5_s.png";
		} 
			else if (monsterNumber / 2 == 8) {
			return "g7_s.png";
		} 
			else if (monsterNumber / 2 == 9) {
			return "g9_s.png";
		} 
		return null;
	}

	public final String[] getUfoImages(int ufoType) {
		// Type 35 gives (35 - 30) / 3 = 1 with remainder 2, so the _c row of ufo0Frames. Types 28
		// and 29 also give quotient 0 but a negative remainder, and indexing then throws
		// ArrayIndexOutOfBoundsException.
		if ((ufoType - 30) / 3 == 0)
			return ufo1Frames[(ufoType - 30) % 3];
		else if ((ufoType - 30) / 3 == 1)
			return ufo0Frames[(ufoType - 30) % 3];
		else if ((ufoType - 30) / 3 == 2)
			return ufo4Frames[(ufoType - 30) % 3];
		else if ((ufoType - 30) / 3 == 3) 
			return ufo5Frames[(ufoType - 30) % 3];
		else if ((ufoType - 30) / 3 == 4) 
			return ufo3Frames[(ufoType - 30) % 3];
		else if ((ufoType - 30) / 3 == 5) 
			return ufo2Frames[(ufoType - 30) % 3];
		else
			return null;
	}

	public final String[] getStaticImages(String type) {
		// Uses equals, so a null type throws NullPointerException; D selects the two-frame large
		// set and X the four-frame small set.
		if (type.equals("D"))
			return bigMeteorImages;
		if (type.equals("X"))
			return smallMeteorImages;
		return null;
	}
}
