/*
 * Shows attached USB devices in a RecyclerView list, one row per UsbDeviceItem, and passes row
 * taps and the Revoke and Eject buttons to the three callbacks the owner supplies. The owner
 * submits new lists, and DIFF matches rows by device path. A row is rebound only when its item no
 * longer equals the old one. onBindViewHolder takes everything from the item: a display name, a
 * hex ID and class line, a permission line chosen by the permission and highlight flags, and which
 * buttons to show.
 */
package com.fendalin.captureapp.devices

import android.graphics.Typeface
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemUsbDeviceBinding

/**
 * Lists [UsbDeviceItem]s (item_usb_device). A tap on a row asks for permission when the device has
 * none, else selects it as capture device; Revoke and Eject are offered only where they apply.
 */
class UsbDeviceListAdapter(
    private val onDeviceClick: (UsbDeviceItem) -> Unit,
    private val onRevokeClick: (UsbDeviceItem) -> Unit,
    private val onEjectClick: (UsbDeviceItem) -> Unit
) : ListAdapter<UsbDeviceItem, UsbDeviceListAdapter.ViewHolder>(DIFF) {

    companion object {
        private const val TAG = "UsbDeviceListAdapter"

        /**
         * Rows count as the same device when their device paths match. Their contents are compared
         * with the item's equals, so a change in permission or highlight flags rebinds just that
         * row.
         */
        private val DIFF = object : DiffUtil.ItemCallback<UsbDeviceItem>() {
            // The device name (the /dev/bus/usb path) identifies an attached device.
            override fun areItemsTheSame(oldItem: UsbDeviceItem, newItem: UsbDeviceItem): Boolean =
                oldItem.device.deviceName == newItem.device.deviceName

            override fun areContentsTheSame(oldItem: UsbDeviceItem, newItem: UsbDeviceItem): Boolean =
                oldItem == newItem
        }

        /** A device with a mass-storage interface can be ejected from the system storage settings. */
        fun isMassStorage(device: UsbDevice): Boolean =
            device.deviceClass == UsbConstants.USB_CLASS_MASS_STORAGE ||
                (0 until device.interfaceCount).any { device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE }
    }

    class ViewHolder(val binding: ItemUsbDeviceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemUsbDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Every row field and listener is set on each bind, because a recycled view still holds the
     * previous item's text, visibility and click targets.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * Any exception while binding is logged to Logcat and AppLogger and then swallowed, so one
         * bad device does not stop the list from drawing.
         */
        try {
            val item = getItem(position)
            val d = item.device
            val b = holder.binding
            // A missing or blank product name falls back to the device path, so the name line
            // always has a label.
            val name = d.productName?.takeIf { it.isNotBlank() } ?: d.deviceName
            b.itemUsbDeviceName.text = name
            // Assigned devices are drawn bold so they stand out in the list.
            b.itemUsbDeviceName.setTypeface(null, if (item.isCaptureHighlight || item.isNetworkHighlight) Typeface.BOLD else Typeface.NORMAL)
            b.itemUsbDeviceType.text = item.typeLabel
            b.itemUsbDeviceDetails.text = buildString {
                // Vendor and product IDs are shown in uppercase hex without zero padding. For
                // example, vendorId 1234 prints as 0x4D2.
                append("VID:0x${d.vendorId.toString(16).uppercase()} PID:0x${d.productId.toString(16).uppercase()}")
                append("  Class:${d.deviceClass} Subclass:${d.deviceSubclass}")
                // The manufacturer line is added only when the device reports a non-blank name, so
                // the details have two or three lines.
                d.manufacturerName?.takeIf { it.isNotBlank() }?.let { append("\n").append(it) }
                append("\n").append(d.deviceName)
            }
            // Permission is checked first, so a device without permission shows the grant prompt
            // even when it is highlighted. When both highlight flags are set, capture wins over
            // network.
            b.itemUsbDevicePermissionStatus.text = when {
                !item.hasPermission -> "🔐 Permission needed — tap to grant"
                item.isCaptureHighlight -> "✅ Permission granted · capture device"
                item.isNetworkHighlight -> "✅ Permission granted · network device"
                else -> "✅ Permission granted · tap to use as capture device"
            }
            // Tapping a row always hands the item to onDeviceClick, whatever its permission state.
            // The owner decides whether that means asking for permission or selecting the device.
            b.root.setOnClickListener { onDeviceClick(item) }
            // Revoke needs both the item's canRevoke flag and a granted permission. Eject depends
            // only on the device's classes, not on permission.
            b.itemUsbDeviceRevokeBtn.visibility = if (item.canRevoke && item.hasPermission) View.VISIBLE else View.GONE
            b.itemUsbDeviceRevokeBtn.setOnClickListener { onRevokeClick(item) }
            // isMassStorage matches on the device class or on any single interface, so a composite
            // device with one storage interface also gets Eject.
            b.itemUsbDeviceEjectBtn.visibility = if (isMassStorage(d)) View.VISIBLE else View.GONE
            b.itemUsbDeviceEjectBtn.setOnClickListener { onEjectClick(item) }
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder position=$position: ${e.message}", e)
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }
}
