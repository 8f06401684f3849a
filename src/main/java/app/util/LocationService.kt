/*
 * Produces a device position from the location providers' last known fixes, or a synthetic
 * location built from stored coordinates when no fix can be read. The constructor obtains the
 * LocationManager and runs fetchLocation once. That call may register this object for updates, and
 * onLocationChanged unregisters it on the first one. The result is cached in lastLocation, and
 * getLatitude and getLongitude fetch again only while that cache is null, so later calls keep
 * returning the same position.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder

class LocationService : Service,LocationListener
{
    // Used for the permission checks and to obtain the LocationManager; nothing here uses the
    // Service's own context.
    private val context: Context
    private var locationManager: LocationManager? = null
    // Starting coordinates for fallback locations; each real fix read in fetchLocation overwrites
    // them.
    private var latitude : Double = 37.505113
    private var longitude : Double = 127.0498224
    private var lastLocation: Location? = null
    private val provider: String = "DUMMY_PROVIDER"

    constructor(context: Context)  {
        this.context = context

        if (locationManager == null) {
            //getSystemService 함수 사용하여 locationManager객체 얻기
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

        fetchLocation()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // The updates only refresh the providers' last known fix: the first one ends them.
    override fun onLocationChanged(location: Location) {
        locationManager?.removeUpdates(this)
    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }


    // Copies the current latitude and longitude fields, so after a real fix has been read the
    // fallback repeats that fix's coordinates rather than the starting ones.
    fun createFallbackLocation(): Location {
        return Location(provider).apply {
            longitude = this@LocationService.longitude
            latitude = this@LocationService.latitude
        }
    }

    @SuppressLint("MissingPermission")
    fun fetchLocation(): Location? {

        try {
            //GPS 정보 가져오기
            val isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

            //네트워크 정보로 가져오기
            val isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // With both providers off nothing is assigned, and the method returns whatever
            // lastLocation already holds, which is null on the first call.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // 1. GPS 나 WIFI 가 모두 꺼진 경우
            } else {
                val permissionCheckFine = androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                val permissionCheckCoarse = androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)

                // Both fine and coarse permissions must be granted; if either is missing, the
                // fallback is stored without touching any provider.
                if ( (permissionCheckFine == PackageManager.PERMISSION_GRANTED) && (permissionCheckCoarse == PackageManager.PERMISSION_GRANTED)) {

                    var minTime: Long = 50000
                    var minDistance = 10f

                    // 2. 네트워크 Enabled 체크 후 위도/경도 가져오기
                    if (isNetworkEnabled) {
                        //**네트워크 정보**를 사용하는 리스너 - 50초 단위, 10.0 미터 마다
                        locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this)

                        // Network is tried first, with updates every 50 s or 10 m. A null
                        // last-known fix becomes a fallback, so lastLocation is never null after
                        // this branch.
                        if (locationManager != null) {
                            lastLocation = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            if (lastLocation != null) {
                                latitude = lastLocation?.getLatitude()!!
                                longitude = lastLocation?.getLongitude()!!
                            } else {
                                Logger.logDebug("네트워크 위치 가져오기 실패")
                                lastLocation = createFallbackLocation()
                            }
                        }
                    }

                    // 3. GPS Enabled 확인 후 위치 정보 업데이트 & 최신 위치 가져오기
                    if (isGPSEnabled) {
                        // Since the network branch always fills lastLocation, GPS is read only
                        // when network is disabled and nothing is cached. Example: network off,
                        // GPS on, first call, no GPS fix, so the result is a fallback at
                        // 37.505113, 127.0498224.
                        if (lastLocation == null) {
                            locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this)
                            if (locationManager != null) {
                                lastLocation = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                if (lastLocation != null) {
                                    latitude = lastLocation?.getLatitude()!!
                                    longitude = lastLocation?.getLongitude()!!
                                } else {
                                    Logger.logDebug("GPS 위치 가져오기 실패")
                                    lastLocation = createFallbackLocation()
                                }
                            }
                        }
                    }
                } else {
                    Logger.logDebug("GPS 권한 필요")
                    lastLocation = createFallbackLocation()
                }

            }

        } catch (e : Exception) {
            // Any exception, including a NullPointerException from locationManager!!, is printed,
            // and the method returns lastLocation as it stood.
            e.printStackTrace()
        }
        return lastLocation
    }


    fun getLatitude() : Double {
        // Fetches only while nothing is cached; once a fix or fallback is stored, this returns it
        // without querying the providers again.
        if (lastLocation == null) {
            lastLocation = fetchLocation()
        }
        if (lastLocation != null) {
            latitude = lastLocation!!.latitude
        }
        else {
            // Reached when fetchLocation left lastLocation null, for example with both providers
            // off; the stored latitude field is then returned.
            Logger.logDebug("Location error")
        }

        return latitude
    }

    fun getLongitude() : Double {
        if (lastLocation == null) {
            lastLocation = fetchLocation()
        }
        if (lastLocation != null) {
            longitude = lastLocation!!.getLongitude()
        }
        else {
            Logger.logDebug("Location error")
        }
        return longitude
    }
}
