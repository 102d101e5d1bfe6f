/*
 * Runs background road-roughness detection while the device moves. GPS fixes supply position and
 * speed, and the accelerometer supplies the latest three-axis reading. A worker loop samples both
 * into sections, and the peak and average magnitudes of each section become tblBumpDetection
 * records. Records gather in an in-memory block; once the block is large enough, a separate task
 * inserts it into the local database. A third task periodically reads a batch from that database,
 * posts it as JSON to the service and deletes rows marked synced. The constructor starts all of
 * this only once, guarded by the shared Transporter running flag, and the same flag keeps both
 * loops alive.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.TaskHelper;
import com.obvetra.common.DateUtil;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.Transporter;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Bump;
import com.obvetra.soa.model.entities.BumpDetection;
import com.obvetra.soa.model.entities.BumpDetectionReads;
import com.obvetra.soa.model.entities.LatitudeLongitude;
import com.obvetra.soa.model.entities.MaxAcceleration;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.datasource.BumpDetectionDataSource;
import com.obvetra.sqlite.table.tblBumpDetection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Constructed directly with a context and registered as both the GPS listener and the
 * accelerometer listener; the update-interval constants used in EnableLocationUpdates come from
 * BaseActivity.
 */
public class MyJraBumpNotifications extends BaseActivity implements
		LocationListener, SensorEventListener {

	Context mContext = null;
	
	AppUserDataSource dataSourceAppUser = null;

	private String guid;

	private Bump bump;

	/**
	 * The current block of finished sections. After each hand-off to the insert task it is
	 * cleared, so that task alone holds the old list.
	 */
	private List<tblBumpDetection> tblBumpDetections;
	
	/*
	 * *
	 * 
	 * BUMP CALCULATION DECLARATIONS AND ATTRIBUTES
	 * 
	 */
	private Boolean isGPSEnabled;

	private Boolean isSensorManagerStarted = false;

	LocationListener locationListenerBump;
	private LatitudeLongitude latitudeLongitude;
	private Location location;
	/**
	 * Last GPS speed in km/h. It stays 0 until a fix with speed arrives and drops back to 0 when a
	 * fix lacks speed.
	 */
	private float speed = 0;
	private LatLng latLong;

	private Long lastSpeedTime = 0L;
	private BumpDetectionReads bumpDetectionReads;
	/**
	 * onSensorChanged writes the latest accelerometer values into these fields, and the detection
	 * loop reads them. All three are 0 until the first event.
	 */
	private float mSensorY;
	private float mSensorX;
	private float mSensorZ;

	private BumpDetectionDataSource bumpDetectionDataSource;
	private int nextRandom;

	private LocationManager mLocationManagerBump;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private MaxAcceleration maxAcceleration;

	/**
	 * Work starts only when an accelerometer exists, a Guid is stored and no earlier instance has
	 * set the running flag. Location updates are enabled first because CheckCanDoBumpDetection
	 * reads mLocationManagerBump.
	 */
	public MyJraBumpNotifications(Context context) {

		mContext = context;
		locationListenerBump = this;

		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		bumpDetectionDataSource = new BumpDetectionDataSource(mContext);

		if (mAccelerometer != null) {

			// Do Get User Details
			guid = FileUtil.getSharePreference(mContext, "Guid");

			if (guid != null) {

				// Is the Service not running already
				if (Transporter.getIsBumpNotificationServiceRunning() != true) {
					
					Transporter.setIsBumpNotificationServiceRunning(true);
					
					EnableLocationUpdates(mContext);
					
					// Start a Thread to do the Bump Detection
					DoBumpDetection();
					
					SyncToAzureServer();
				}

			}

		} else {

			// Without an accelerometer the running flag is still set and the detection preference
			// is switched off, but no loop is started.
			Transporter.setIsBumpNotificationServiceRunning(true);
			
			Transporter.setAllowBumpDetection(mContext, false);

			// User does not have an accelerometer
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes from providers other than GPS are ignored.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

			this.latLong = new LatLng(location.getLatitude(),
					location.getLongitude());

			this.location = location;

			if (location.hasSpeed()) {

				// Location speed is in metres per second and is converted by DeviceUtil.MpsToKmH
				// before it is compared with the km/h minimum.
				this.speed = DeviceUtil.MpsToKmH(location.getSpeed());

				if (this.speed > Transporter.getMinimumSpeedBumpDetection(mContext)) {

					// Whenever speed is above the minimum, records now plus
					// DateUtil.getSecondsExecution(5). The strict > here differs from the >= in
					// CheckCanDoBumpDetection.
					this.lastSpeedTime = new Date().getTime()
							+ DateUtil.getSecondsExecution(5);

				}

			} else {
				
				// A fix without speed resets speed to 0, which blocks detection whenever the
				// minimum speed setting is above 0.
				this.speed = 0;
				
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	public void DisableLocationUpdates() {

		try {
			if (mLocationManagerBump != null) {

				// Removes this object as GPS listener; any exception is discarded.
				mLocationManagerBump.removeUpdates(locationListenerBump);
				
			}
		} catch (Exception ex) {

			ex.getMessage();

		}

	}
	
	public void EnableLocationUpdates(Context mContext) {

		try {
			
			// The manager is fetched once and then reused by later calls and by
			// CheckCanDoBumpDetection.
			if (mLocationManagerBump == null) {
				
				mLocationManagerBump = (LocationManager) mContext
				        .getSystemService(Context.LOCATION_SERVICE);
				
			}
			
			// Failures here, such as a SecurityException when location permission is missing, are
			// printed and otherwise ignored.
			mLocationManagerBump.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES.longValue(),
					MIN_DISTANCE_CHANGE_FOR_UPDATES.longValue(), locationListenerBump);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void stopSensorManager() {

		mSensorManager.unregisterListener(this);

	}

	public void startSensorManager() {

		// SENSOR_DELAY_UI sets how often the stored axes refresh. The sampling rate of a section
		// is set separately by the sleep in the detection loop.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// Sensor Changed Listener
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			mSensorX = event.values[0];
			mSensorY = event.values[1];
			mSensorZ = event.values[2];

		}

	}

	private void DoBumpDetection() {

		Thread.currentThread().getName();

		BumpNotificationServiceAction actionBumpNotification = new MyJraBumpNotifications.BumpNotificationServiceAction();

		TaskHelper.execute(actionBumpNotification);

	}

	/**
	 * Passes only when GPS is enabled, a GPS fix has arrived, the allow preference is on and speed
	 * is at or above the minimum. For example, with a minimum of 15, speed 20 passes and speed 10
	 * fails.
	 */
	private Boolean CheckCanDoBumpDetection() {

		Boolean rtn = false;

		// Throws if EnableLocationUpdates never obtained the manager; the worker's catch then
		// waits a minute.
		isGPSEnabled = mLocationManagerBump
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (this.location == null)
			isGPSEnabled = false;

		Boolean allowBumpDetection = Transporter.getAllowBumpDetection(mContext);

		double minimumSpeedBumpDetection = Transporter
				.getMinimumSpeedBumpDetection(mContext);

		rtn = isGPSEnabled & allowBumpDetection;

		if ((this.speed >= minimumSpeedBumpDetection) & rtn == true) {

			rtn = true;

		} else {

			rtn = false;

		}

		return rtn;

	}

	private float getTimeBetweenBumpDetection() {
		// speed is in km/h; speed / 3.6 gives metres per second

		float rtnMS = ((speed / 3.6f) * 1000);

		return rtnMS;

	}

	/**
	 * After an initial pause it repeats sample, evaluate and store passes while the running flag
	 * is set. The flag is checked only between passes, so clearing it takes effect after the
	 * current section.
	 */
	public class BumpNotificationServiceAction extends
			AsyncTask<AppUser, Void, String> {

		@Override
		protected String doInBackground(AppUser... urls) {

			Log.d("Login Thread", Thread.currentThread().getName());

			try {

				Thread.sleep(DateUtil.getSecondsExecution(5));

			} catch (Exception ex) {

				ex.getMessage();
			}

			while (Transporter.getIsBumpNotificationServiceRunning() == true) {

				// Do BUMP DETECTION INSIDE HERE

				try {

					if (CheckCanDoBumpDetection() == true) {

						if (tblBumpDetections == null)
							tblBumpDetections = new ArrayList<tblBumpDetection>();

						if (bumpDetectionReads == null)
							bumpDetectionReads = new BumpDetectionReads();

						if (isSensorManagerStarted == false)
							startSensorManager();

						boolean HasLocation = false;
						boolean HasReading = false;

						HasLocation = location != null;

						// A reading exists once any axis is non-zero; before the first sensor
						// event all three are 0.
						HasReading = (mSensorX != 0 | mSensorY != 0 | mSensorZ != 0);

						if (HasLocation & HasReading) {

							// Takes the configured number of samples per section, each pairing the
							// latest axes with the latest fix and speed. For example, 10 samples
							// with a 100 ms pause span about one second. The limit is re-read on
							// each iteration.
							for (int i = 0; i < Transporter
									.getMaximumPerSectionBumpDetection(mContext); i++) {

								bump = new Bump(mSensorX, mSensorY,
										mSensorZ);

								latitudeLongitude = new LatitudeLongitude(
										location.getLatitude(),
										location.getLongitude(), speed);

								bumpDetectionReads.AddBump(mContext, bump,
										latitudeLongitude, new Date());

								latitudeLongitude = null;
								bump = null;

								// This pause sets the sampling interval, because the sensor fields
								// are only read here and are not queued.
								Thread.sleep(Transporter
										.getTimeBetweenBumpDetection(mContext).longValue());
							}

							// A section counts only when BumpDetectionReads holds exactly the
							// configured number of reads.
							HasReading = (bumpDetectionReads.getReadCount() == Transporter
									.getMaximumPerSectionBumpDetection(mContext).doubleValue());

							// A record is kept only when the peak polar value exceeds 1.0. Its
							// positions come from the section's start, end and peak-read
							// locations, and the average polar value is stored as PSR.
							if (HasReading
									& (bumpDetectionReads
											.getBumpsMaxPolar() > 1.0)) {

								tblBumpDetection newBump = new tblBumpDetection();

								newBump.setValue(bumpDetectionReads
										.getBumpsMaxPolar());
								newBump.setAxis("Z");
								newBump.setDuration(bumpDetectionReads
										.getDuration());
								newBump.setStartLatitude(bumpDetectionReads
										.getStartLocation().getLatitude());
								newBump.setStartLongitude(bumpDetectionReads
										.getStartLocation().getLongitude());
								newBump.setEndLatitude(bumpDetectionReads
										.getEndLocation().getLatitude());
								newBump.setEndLongitude(bumpDetectionReads
										.getEndLocation().getLongitude());
								newBump.setMaxLatitude(bumpDetectionReads
										.getMaxLocation().getLatitude());
								newBump.setMaxLongitude(bumpDetectionReads
										.getMaxLocation().getLongitude());
								newBump.setPSR(bumpDetectionReads
										.getBumpsAveragePolar());
								newBump.setSynced(false);
								newBump.setSpeed(bumpDetectionReads.getSpeed());

								tblBumpDetections.add(newBump);

								// A listener registered on Transporter is told about each kept
								// record on this worker thread.
								if (Transporter.mListener != null)
									Transporter.mListener.onChange(newBump);

							}

							// Destroy the listbump
							bumpDetectionReads = null;

							// Once the block holds at least the configured number
							// of sections, write it to the local DB
							boolean HasReadingsToCache = tblBumpDetections
									.size() >= Transporter
									.getMaximumSectionsPerBlockBumpDetection(mContext).doubleValue();

							// Handing off the reference and clearing the field makes the next pass
							// build a new list, so the worker never touches the list being
							// inserted.
							if (HasReadingsToCache) {

								// Copy Reference
								final List<tblBumpDetection> _tblBumpDetections = tblBumpDetections;

								// Destroy List
								tblBumpDetections = null;

								WriteBumpDetectionCacheToDB(_tblBumpDetections);

							}

						} else {

							// No fix or no reading yet, so the loop waits getSecondsExecution(2)
							// before checking again.
							Thread.sleep(DateUtil.getSecondsExecution(2));

						}

					} else {

						// Detection conditions are not met, so the loop waits
						// getSecondsExecution(2) before checking again.
						Thread.sleep(DateUtil.getSecondsExecution(2));

					}

				} catch (Exception ex) {

					// Any failure in a pass, including an interrupted sleep, waits
					// DateUtil.getMinutesExecution(1), and the loop continues while the flag is
					// set.
					ex.getMessage();
					try {

						Thread.sleep(DateUtil.getMinutesExecution(1));

					} catch (Exception ex2) {
						ex2.getMessage();

					}

				}

			}

			return null;

		}

	}
	
	/**
	 * Inserts the records of the first list argument in order. An exception stops the remaining
	 * inserts and is discarded, so those rows are not written.
	 */
	public class CacheBumpDetectionAction extends
			AsyncTask<List<tblBumpDetection>, Void, String> {

		@Override
		protected String doInBackground(List<tblBumpDetection>... bumps) {

			try {

				for (int i = 0; i < bumps[0].size(); i++) {

					bumpDetectionDataSource.insert(bumps[0].get(i));

				}

			} catch (Exception ex) {

				ex.getMessage();

			}

			return "";

		}
	}

	private void WriteBumpDetectionCacheToDB(
			final List<tblBumpDetection> bumpDetectionList) {

		CacheBumpDetectionAction actionCache = new MyJraBumpNotifications.CacheBumpDetectionAction();

		TaskHelper.execute(actionCache, bumpDetectionList);

	}

	/**
	 * Returns whatever BumpDetectionDataSource.getByBatch selects; the sync loop skips a null
	 * result.
	 */
	private List<tblBumpDetection> getBumpDetectionDataFromDB() {

		return bumpDetectionDataSource.getByBatch();

	}

	private void SyncToAzureServer() {

		SyncBumpDetectionServerAction syncAction = new MyJraBumpNotifications.SyncBumpDetectionServerAction();

		TaskHelper.execute(syncAction);

	}

	/**
	 * Each pass checks the network and the sync preference and then posts one batch. It sleeps
	 * GetExecutionTime after a completed pass, and five minutes on an exception or when sync is
	 * not possible.
	 */
	public class SyncBumpDetectionServerAction extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... urls) {

			while (Transporter.getIsBumpNotificationServiceRunning() == true) {
				// Check if is Network Connection is available
				Boolean isNetworkAvailable = NetworkUtil
						.IsNetworkConnectionAvailable(mContext);

				Boolean allowBumpDataSync = Transporter
						.getAllowBumpDataSync(mContext);

				if (isNetworkAvailable & allowBumpDataSync == true) {
					
					try {

						List<tblBumpDetection> tblBumpDetectionList = getBumpDetectionDataFromDB();

						if (tblBumpDetectionList != null) {
							List<BumpDetection> bumpDetectionList = new BumpDetection()
									.Convert(tblBumpDetectionList);

							JsonUtil json = new JsonUtil();

							String stringBumpDetectionList = json
									.BumpDetectionListToString(bumpDetectionList);

							// POST the bump data to the server
							String rtnResponse = JsonWebService.post(
									BuildBumpNotification(),
									stringBumpDetectionList);

							// Rows are marked synced only on an exact "true" reply. A null reply
							// throws here and lands in the catch, leaving the batch unsynced.
							if (rtnResponse.equals("true"))
								bumpDetectionDataSource
										.UpdateBumpListAsSynced(tblBumpDetectionList);
							
							// Runs even when the reply is not "true", so rows synced in earlier
							// passes are still removed.
							bumpDetectionDataSource.deleteAllSynced();
						}

						Thread.sleep(GetExecutionTime());

					} catch (Exception ex) {

						try {
							
							Thread.sleep(DateUtil.getMinutesExecution(5));
							
						} catch (Exception ex2) {

						}

					}

				} else {

					try {
						
						Thread.sleep(DateUtil.getMinutesExecution(5));
						
					} catch (Exception ex3) {

					}

				}

			}

			return "";
		}
	}

	/**
	 * Draws whole minutes from 5 to 30 inclusive, since nextInt(26) yields 0 to 25 and 5 is added.
	 * For example, a draw of 7 gives 12 minutes, which is then multiplied by
	 * getMinutesExecution(1).
	 */
	private Integer GetExecutionTime() {

		Random rn = new Random();
		int min = 5;
		int max = 30;
		int range = max - min + 1;

		nextRandom = rn.nextInt(range) + min;

		// Convert minutes to MS for thread sleep
		int rtn = nextRandom * DateUtil.getMinutesExecution(1).intValue();

		return rtn;

	}

	/**
	 * Joins the service_url resource, the roadprofile path and the stored Guid, which is non-null
	 * because the loops start only when a Guid is stored.
	 */
	private String BuildBumpNotification() {
		String rtn = "";

		rtn = mContext.getString(R.string.service_url) + "map.svc/"
				+ "roadprofile/?userGUID=" + guid;

		return rtn;

	}

}
