package cn.org.bjca.signet.helper.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Wraps LocationManager: takes the last known fix at construction, then updates it once from GPS.
 */
public class GPSUtils {	
	private Location location = null;
	private LocationManager locationManager = null;
	private Context context  = null;

	public GPSUtils(Context ctx) {
		this.context = ctx;
		
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Last known fix from the best enabled provider; may be null until an update arrives.
		location = locationManager.getLastKnownLocation(getProvider());
		// Updates come at most every 2000 ms and only after 10 m of movement; the listener removes
		// itself at the first fix.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10,
				locationListener);
	}

	public Location getLocation() {
		return location;
	}

	private String getProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Only enabled providers are considered, so this can return null when none match.
		return locationManager.getBestProvider(criteria, true);
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location newLocation) {
			if (newLocation != null) {
				location = newLocation;
			}
			locationManager.removeUpdates(this);
		}

		// Disabling a provider drops the stored fix, so getLocation returns null afterwards.
		public void onProviderDisabled(String provider) {
			location = null;
		}

		public void onProviderEnabled(String provider) {
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			if (lastKnown != null) {
				location = lastKnown;
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
