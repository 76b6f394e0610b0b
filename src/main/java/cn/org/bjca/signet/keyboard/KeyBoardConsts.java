/*
 * Holds integer IDs for keyboard widgets and two static maps that turn a pressed key's ID into its
 * character. initMap fills numBoardMap with a random digit order for the ten number-pad buttons.
 * It fills characterMap with the fixed digits and letters of the full keyboard. Both maps start
 * empty, so initMap must run before lookups. Because the maps are shared static state, a later
 * call reshuffles the number pad for every user of the class.
 */
package cn.org.bjca.signet.keyboard;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class KeyBoardConsts {

	/**
	 * Title, password and control button IDs for the number keyboard. None of these has an entry
	 * in either map, so looking them up returns null.
	 */
	public static final int kb_id_title = 0x20000000;

	public static final int kb_id_btn_pwd = 0x20000004;

	public static final int kb_id_btn_back = 0x20002000;

	public static final int kb_id_btn_confirm = 0x20002001;

	public static final int kb_id_btn_del = 0x20002002;

	/**
	 * The entry-field IDs are consecutive from kb_id_edt_first, and like the control IDs they have
	 * no map entry.
	 */
	public static final int kb_id_edt_first = 0x21000000;

	public static final int kb_id_edt_second = 0x21000001;

	public static final int kb_id_edt_third = 0x21000002;

	public static final int kb_id_edt_forth = 0x21000003;

	public static final int kb_id_edt_fifth = 0x21000004;

	public static final int kb_id_edt_sixth = 0x21000005;

	/**
	 * The ten number-pad button IDs are consecutive, so initMap can address them as
	 * kb_id_zeroth_btn + i. Each ID names a button position, not the digit it shows; numBoardMap
	 * supplies the digit.
	 */
	public static final int kb_id_zeroth_btn = 0x20001000;

	public static final int kb_id_first_btn = 0x20001001;

	public static final int kb_id_second_btn = 0x20001002;

	public static final int kb_id_third_btn = 0x20001003;

	public static final int kb_id_forth_btn = 0x20001004;

	public static final int kb_id_fifth_btn = 0x20001005;

	public static final int kb_id_sixth_btn = 0x20001006;

	public static final int kb_id_seventh_btn = 0x20001007;

	public static final int kb_id_eighth_btn = 0x20001008;

	public static final int kb_id_ninth_btn = 0x20001009;

	/**
	 * Digit key IDs of the full keyboard; full_id_btn_0 takes the tenth value, after
	 * full_id_btn_9, and characterMap maps it to '0'.
	 */
	public static final int full_id_btn_1 = 0x30010001;

	public static final int full_id_btn_2 = 0x30010002;

	public static final int full_id_btn_3 = 0x30010003;

	public static final int full_id_btn_4 = 0x30010004;

	public static final int full_id_btn_5 = 0x30010005;

	public static final int full_id_btn_6 = 0x30010006;

	public static final int full_id_btn_7 = 0x30010007;

	public static final int full_id_btn_8 = 0x30010008;

	public static final int full_id_btn_9 = 0x30010009;

	public static final int full_id_btn_0 = 0x3001000A;

	/**
	 * Letter IDs are numbered in the order q to p, a to l, then z to m. characterMap maps each one
	 * to its lowercase letter only.
	 */
	public static final int full_id_btn_q = 0x30020000;

	public static final int full_id_btn_w = 0x30020001;

	public static final int full_id_btn_e = 0x30020002;

	public static final int full_id_btn_r = 0x30020003;

	public static final int full_id_btn_t = 0x30020004;

	public static final int full_id_btn_y = 0x30020005;

	public static final int full_id_btn_u = 0x30020006;

	public static final int full_id_btn_i = 0x30020007;

	public static final int full_id_btn_o = 0x30020008;

	public static final int full_id_btn_p = 0x30020009;

	public static final int full_id_btn_a = 0x3002000A;

	public static final int full_id_btn_s = 0x3002000B;

	public static final int full_id_btn_d = 0x3002000C;

	public static final int full_id_btn_f = 0x3002000D;

	public static final int full_id_btn_g = 0x3002000E;

	public static final int full_id_btn_h = 0x3002000F;

	public static final int full_id_btn_j = 0x30020010;

	public static final int full_id_btn_k = 0x30020011;

	public static final int full_id_btn_l = 0x30020012;

	public static final int full_id_btn_z = 0x30020013;

	public static final int full_id_btn_x = 0x30020014;

	public static final int full_id_btn_c = 0x30020015;

	public static final int full_id_btn_v = 0x30020016;

	public static final int full_id_btn_b = 0x30020017;

	public static final int full_id_btn_n = 0x30020018;

	public static final int full_id_btn_m = 0x30020019;

	public static final int kb_id_area_number = 0x20030005;

	public static final int kb_id_area_del = 0x20030006;

	public static final int kb_id_area_back = 0x20030007;

	/**
	 * Maps full-keyboard IDs to fixed characters; only initMap fills it.
	 */
	public static final Map<Integer, Character> characterMap = new HashMap<Integer, Character>();

	/**
	 * Maps each number-pad button ID to the digit it shows; its contents change on every initMap
	 * call.
	 */
	public static final Map<Integer, Character> numBoardMap = new HashMap<Integer, Character>();

	/**
	 * Must run before either map is read. Each call shuffles numBoardMap again, so any layout
	 * drawn from the earlier mapping no longer matches it.
	 */
	public static void initMap() {

		char[] arr = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		// SecureRandom keeps the digit order hard to predict from earlier layouts.
		Random r = new SecureRandom();

		// Shuffle the digits so the number pad layout differs each time
		for (int i = 0; i < arr.length; i++) {
			// Swapping only exchanges entries, so all ten digits stay present exactly once, just
			// in a new order.
			int p = r.nextInt(arr.length);
			char tmp = arr[i];
			arr[i] = arr[p];
			arr[p] = tmp;
		}

		// For example, if the shuffle puts '7' first, the button with ID kb_id_zeroth_btn maps to
		// '7', and kb_id_ninth_btn gets the last digit of the array.
		for (int i = 0; i < arr.length; i++) {
			numBoardMap.put(KeyBoardConsts.kb_id_zeroth_btn + i, arr[i]);
		}

		// put replaces existing entries, so repeated calls leave characterMap with the same 36
		// keys: ten digits and 26 letters.
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_1, '1');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_2, '2');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_3, '3');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_4, '4');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_5, '5');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_6, '6');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_7, '7');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_8, '8');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_9, '9');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_0, '0');

		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_q, 'q');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_w, 'w');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_e, 'e');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_r, 'r');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_t, 't');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_y, 'y');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_u, 'u');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_i, 'i');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_o, 'o');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_p, 'p');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_a, 'a');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_s, 's');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_d, 'd');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_f, 'f');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_g, 'g');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_h, 'h');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_j, 'j');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_k, 'k');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_l, 'l');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_z, 'z');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_x, 'x');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_c, 'c');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_v, 'v');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_b, 'b');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_n, 'n');
		KeyBoardConsts.characterMap.put(KeyBoardConsts.full_id_btn_m, 'm');
	}
}
