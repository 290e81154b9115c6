/*
 * Searches for a reachable HTTP service by trying a fixed list of hostnames and a fixed list of
 * private and loopback IPs against a fixed set of ports, then reports what it found through a
 * caller-supplied callback. discoverServices runs the hostname probe and the IP probe as two
 * concurrent coroutines, waits for both, merges their results and removes duplicates by host and
 * port. It then fires onServiceFound once per result, followed by a single onDiscoveryComplete.
 * Both probes test each host with a plain TCP connect bounded by a timeout. Only the IP probe also
 * requires verifyService to get a 200 from /api/status.
 */
package com.fendalin.captureapp.integration

import android.content.Context
import android.util.Log
import com.fendalin.captureapp.console.AppLogger
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class NetworkDiscoveryService(private val context: Context) {
    companion object {
        private const val TAG = "NetworkDiscoveryService"
        /**
         * Every host in both lists is tried on each of these nine ports in turn. When nothing
         * answers, the worst case is 9 hostnames × 9 ports × 1000 ms = 81 s for the hostname probe
         * and 10 IPs × 9 ports × 500 ms = 45 s for the IP probe.
         */
        private val COMMON_PORTS = listOf(1818,8027, 8031, 5000, 3000, 8000, 9000, 8080, 8888)
        
        // Common VPN/hostname patterns to try
        private val VPN_HOSTNAMES = listOf(
            "agent-coms",
            "dds",
            "tstp-dds",
            "deployment-system",
            "localhost",
            "127.0.0.1",
            "agent-coms.local",
            "coms",
            "tstp-coms"
        )
        
        // Common local IP addresses
        private val LOCAL_IPS = listOf(
            "192.168.1.1", "192.168.1.100", "192.168.1.200",
            "192.168.0.1", "192.168.0.100", "192.168.0.200",
            "10.0.0.1", "10.0.0.100", "10.0.0.200",
            "127.0.0.1"
        )
    }
    
    /**
     * baseUrl is built from host and port when no value is passed. Equality covers all five
     * fields, so the same host:port found by both probes gives two distinct set entries.
     */
    data class DiscoveredService(
        val host: String,
        val port: Int,
        val serviceName: String = "agent-coms",
        val discoveryMethod: String = "unknown",
        val baseUrl: String = "http://$host:$port"
    )
    
    /**
     * On normal completion, onServiceFound comes once per result and onDiscoveryComplete comes
     * last. On an unexpected exception, only onError is called.
     */
    interface DiscoveryCallback {
        fun onServiceFound(service: DiscoveredService)
        fun onServiceLost(service: DiscoveredService)
        fun onDiscoveryComplete(services: List<DiscoveredService>)
        fun onError(error: String)
    }
    
    /**
     * Suspends until both probes finish, so its running time is that of the slower probe.
     */
    suspend fun discoverServices(callback: DiscoveryCallback): List<DiscoveredService> = coroutineScope {
        val discoveredServices = mutableSetOf<DiscoveredService>()
        val errors = mutableListOf<String>()
        
        try {
            Log.d(TAG, "Starting network discovery...")
            
            // Try VPN hostnames
            val vpnDiscovery = async {
                discoverViaVpn()
            }
            
            // Scan the local network in parallel
            val localDiscovery = async {
                discoverViaLocalScan()
            }
            
            // Wait for both discoveries
            val vpnServices = try {
                // CancellationException is rethrown so that cancelling the caller is not logged as
                // a scan failure and returned as an empty list.
                vpnDiscovery.await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "VPN discovery failed: ${e.message}")
                errors.add("VPN: ${e.message}")
                emptyList()
            }
            
            val localServices = try {
                localDiscovery.await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Local scan failed: ${e.message}")
                errors.add("Local: ${e.message}")
                emptyList()
            }
            
            // Combine results
            discoveredServices.addAll(vpnServices)
            discoveredServices.addAll(localServices)
            
            val finalServices = discoveredServices.distinctBy { "${it.host}:${it.port}" }
            Log.d(TAG, "Discovery complete: found ${finalServices.size} services")
            
            // Notify callback for each discovered service
            finalServices.forEach { service ->
                callback.onServiceFound(service)
            }
            
            callback.onDiscoveryComplete(finalServices)
            
            // Collected probe errors are only logged here; the callback never receives them.
            if (errors.isNotEmpty()) {
                Log.w(TAG, "Discovery errors: $errors")
            }
            
            finalServices
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Discovery exception: ${e.message}", e)
            AppLogger.error(TAG, "Discovery failed: ${e.message}")
            // A null exception message is reported as "Unknown error", and the caller gets an
            // empty list.
            callback.onError(e.message ?: "Unknown error")
            emptyList()
        }
    }
    
    private suspend fun discoverViaVpn(): List<DiscoveredService> = withContext(Dispatchers.IO) {
        val services = mutableListOf<DiscoveredService>()
        
        Log.d(TAG, "Starting VPN hostname discovery...")
        
        // Probes run one after another on the IO dispatcher, so unreachable hosts waiting out
        // their 1000 ms timeouts dominate the running time.
        for (hostname in VPN_HOSTNAMES) {
            for (port in COMMON_PORTS) {
                try {
                    if (isHostReachable(hostname, port, 1000)) {
                        val service = DiscoveredService(
                            host = hostname,
                            port = port,
                            discoveryMethod = "VPN/Hostname",
                            baseUrl = "http://$hostname:$port"
                        )
                        services.add(service)
                        Log.d(TAG, "Found service at $hostname:$port")
                    }
                } catch (e: Exception) {
                    // Ignore connection errors, continue scanning
                }
            }
        }
        
        Log.d(TAG, "VPN hostname discovery complete: found ${services.size} services")
        services
    }
    
    private suspend fun discoverViaLocalScan(): List<DiscoveredService> = withContext(Dispatchers.IO) {
        val services = mutableListOf<DiscoveredService>()
        
        Log.d(TAG, "Starting local network discovery...")
        
        for (ip in LOCAL_IPS) {
            for (port in COMMON_PORTS) {
                try {
                    // The IP probe uses a shorter 500 ms connect timeout than the hostname probe.
                    // An open port is kept only if the HTTP check passes as well.
                    if (isHostReachable(ip, port, 500)) {
                        val service = DiscoveredService(
                            host = ip,
                            port = port,
                            discoveryMethod = "LAN",
                            baseUrl = "http://$ip:$port"
                        )
                        
                        // Keep only services that answer /api/status
                        if (verifyService(service)) {
                            services.add(service)
                            Log.d(TAG, "Found verified service at $ip:$port")
                        }
                    }
                } catch (e: Exception) {
                    // Ignore connection errors, continue scanning
                }
            }
        }
        
        Log.d(TAG, "Local discovery complete: found ${services.size} services")
        services
    }
    
    /**
     * Returns true only when the TCP connect completes within the timeout. An unknown host, a
     * refused connection or a timeout all give false, and use closes the socket in every case. The
     * name lookup in the InetSocketAddress constructor runs before connect and is not bounded by
     * this timeout.
     */
    private fun isHostReachable(host: String, port: Int, timeout: Int = 3000): Boolean {
        return try {
            val socket = Socket()
            socket.use {
                // Try to connect to the host:port with timeout
                it.connect(InetSocketAddress(host, port), timeout)
                true
            }
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Counts only an exact 200 from GET /api/status as valid. Any other status, or any exception,
     * returns false.
     */
    suspend fun verifyService(service: DiscoveredService): Boolean = withContext(Dispatchers.IO) {
        try {
            val url = "${service.baseUrl}/api/status"
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 2000
            connection.readTimeout = 2000
            connection.requestMethod = "GET"
            
            // Reading responseCode is what actually sends the request, so the 2000 ms connect and
            // read limits set above apply here.
            val responseCode = connection.responseCode
            val isValid = responseCode == 200
            connection.disconnect()
            
            Log.d(TAG, "Service verification $url: $isValid")
            isValid
        } catch (e: Exception) {
            Log.w(TAG, "Verification failed for ${service.baseUrl}: ${e.message}")
            false
        }
    }
}
