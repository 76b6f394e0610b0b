/*
 * Picks camera sizes by aspect ratio and logs supported focus modes, all through one shared
 * instance. Both getPropSize overloads first sort the caller's list in place by width using
 * CameraSizeComparator. They then scan it for the width/height ratio closest to the target, and
 * the second overload also bounds the width.
 */
package cn.org.bjca.signet.helper.utils;

import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamParaUtil {

	private final static String TAG = CamParaUtil.class.getSimpleName();
	private CameraSizeComparator mSizeComparator = new CameraSizeComparator();
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static CamParaUtil myCamPara = null;
	/**
	 * Not read anywhere.
	 */
	private static final float SCALE_PRECISION = 0.2f;//宽高比的精度
	private CamParaUtil() {
	}

	public static CamParaUtil getInstance() {

		if(myCamPara == null) {
			myCamPara = new CamParaUtil();
			return myCamPara;
		}
		return myCamPara;
	}

	/**
	 *  获取合适的大小
	 * @param list
	 * @param th
	 * @return
	 */
	public Camera.Size getPropSize(List<Camera.Size> list, float th) {

		// Sorting reorders the caller's list, and an empty list makes get(0) throw. Because ties
		// use <=, the last close match wins, which is the widest. For example, with target 1.333
		// and sizes 640x480, 1280x960 and 1280x720, both 4:3 sizes have error 0, so 1280x960 is
		// returned.
		Collections.sort(list, mSizeComparator);
		Camera.Size firstSize = list.get(0);
		float minError = Math.abs((float)firstSize.width / (float)firstSize.height - th);
		int index = 0;
		int minIndex = 0;
		for (Camera.Size s: list) {
			float err = Math.abs((float)s.width / (float)s.height - th);
			if (err <= minError) {
				minError = err;
				minIndex = index;
			}
			index++;
		}
		return list.get(minIndex);
	}

	/**
	 * 继续在同比例下获取合适的大小
	 * @param list
	 * @param th
	 * @return
	 */
	public Camera.Size getPropSize(List<Camera.Size> list, float th, int minWidth, int maxWidth) {

		Collections.sort(list, mSizeComparator);
		// Only sizes in range set the bound; with none in range the first size is returned.
		float minError = Float.MAX_VALUE;
		int index = 0;
		int minIndex = 0;
		for (Camera.Size s: list) {
			float err = Math.abs((float)s.width / (float)s.height - th);
			// Width bounds are inclusive, and heights are not checked.
			if (err <= minError && s.width >= minWidth && s.width <=maxWidth) {
				minError = err;
				minIndex = index;
			}
			index++;
		}
		return list.get(minIndex);
	}

	public class CameraSizeComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			// Only widths are compared, so sizes of equal width count as equal and keep their
			// input order in the stable Collections.sort.
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		for (String mode : focusModes) {
			Log.i(TAG, "focusModes--" + mode);
		}
	}


}
