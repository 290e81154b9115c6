/*
 * Turns an ML Kit barcode into a flat record of strings and ints that can travel between Android
 * components as a Parcel and be saved or restored as JSON. The factory `from` reads the scanned
 * barcode and looks up readable names for its format and value type. It also folds each structured
 * payload (contact, email, SMS, WiFi, geo) into one multi-line summary string. The Parcel writer
 * and CREATOR must handle fields in the same order, and toJson and fromJson must use the same
 * keys; fromJson turns empty strings back into null, so nulls survive a JSON round trip.
 */
package com.fendalin.captureapp.barcode

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.google.mlkit.vision.barcode.common.Barcode
import org.json.JSONException
import org.json.JSONObject

/**
 * All data extracted from a single barcode, in a form that is:
 *  - Parcelable
 *  - JSON-able
 */
data class BarcodeInfo(
    val rawValue:      String,          // The core barcode string (always present)
    val displayValue:  String?,         // Human-readable version (may differ from raw)
    val format:        Int,             // Barcode.FORMAT_* constant
    val formatName:    String,          // Human-readable format name ("QR Code", "EAN-13", …)
    val valueType:     Int,             // Barcode.TYPE_* constant
    val valueTypeName: String,          // Human-readable type ("URL", "Text", "Contact", …)
    val url:           String?,         // Non-null when the barcode carries a URL bookmark
    val urlTitle:      String?,         // URL bookmark title, when available
    val rawBytesBase64: String?,        // Base64 of the raw bytes, when present
    val contactSummary: String?,        // Multi-line "Name: … / Phone: …" for TYPE_CONTACT_INFO
    val emailSummary:   String?,        // For TYPE_EMAIL
    val phoneSummary:   String?,        // For TYPE_PHONE
    val smsSummary:     String?,        // For TYPE_SMS
    val wifiSummary:    String?,        // For TYPE_WIFI (SSID / password / encryption)
    val geoSummary:     String?,        // For TYPE_GEO (latitude / longitude)
) : Parcelable {

    // --- Parcelable -------------------------------------------------------

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here is the wire format, and createFromParcel reads the fields back in
        // exactly this order. Reordering or inserting a field on one side only shifts every later
        // field.
        dest.writeString(rawValue)
        dest.writeString(displayValue)
        dest.writeInt(format)
        dest.writeString(formatName)
        dest.writeInt(valueType)
        dest.writeString(valueTypeName)
        dest.writeString(url)
        dest.writeString(urlTitle)
        dest.writeString(rawBytesBase64)
        dest.writeString(contactSummary)
        dest.writeString(emailSummary)
        dest.writeString(phoneSummary)
        dest.writeString(smsSummary)
        dest.writeString(wifiSummary)
        dest.writeString(geoSummary)
    }

    /**
     * Zero declares that the parcel contents include no file descriptors.
     */
    override fun describeContents() = 0

    // --- JSON serialization -----------------------------------------------

    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        // On Android, put with a null value removes the key, so absent optional fields are simply
        // missing from the output object. fromJson handles that case through its "" defaults.
        put("rawValue",       rawValue)
        put("displayValue",   displayValue)
        put("format",         format)
        put("formatName",     formatName)
        put("valueType",      valueType)
        put("valueTypeName",  valueTypeName)
        put("url",            url)
        put("urlTitle",       urlTitle)
        put("rawBytesBase64", rawBytesBase64)
        put("contactSummary", contactSummary)
        put("emailSummary",   emailSummary)
        put("phoneSummary",   phoneSummary)
        put("smsSummary",     smsSummary)
        put("wifiSummary",    wifiSummary)
        put("geoSummary",     geoSummary)
    }

    /**
     * A whitespace-only URL counts as no URL, which matters for objects rebuilt by fromJson
     * because that path only maps the empty string to null.
     */
    fun hasUrl(): Boolean = !url.isNullOrBlank()

    companion object {
        // @JvmField exposes CREATOR as a plain static field, which is where the Android Parcelable
        // machinery expects to find it.
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeInfo> = object : Parcelable.Creator<BarcodeInfo> {
            // The !! on rawValue, formatName and valueTypeName holds because writeToParcel wrote
            // those from non-null properties. A parcel written in another order would fail here or
            // mix up fields.
            override fun createFromParcel(p: Parcel) = BarcodeInfo(
                rawValue       = p.readString()!!,
                displayValue   = p.readString(),
                format         = p.readInt(),
                formatName     = p.readString()!!,
                valueType      = p.readInt(),
                valueTypeName  = p.readString()!!,
                url            = p.readString(),
                urlTitle       = p.readString(),
                rawBytesBase64 = p.readString(),
                contactSummary = p.readString(),
                emailSummary   = p.readString(),
                phoneSummary   = p.readString(),
                smsSummary     = p.readString(),
                wifiSummary    = p.readString(),
                geoSummary     = p.readString()
            )
            // Parcel uses this to size typed arrays when it unparcels an array of these objects.
            override fun newArray(size: Int) = arrayOfNulls<BarcodeInfo>(size)
        }

        // Human-readable names
        private val FORMAT_NAMES = mapOf(
            Barcode.FORMAT_UNKNOWN   to "Unknown",
            Barcode.FORMAT_CODE_128  to "Code 128",
            Barcode.FORMAT_CODE_39   to "Code 39",
            Barcode.FORMAT_CODE_93   to "Code 93",
            Barcode.FORMAT_CODABAR   to "Codabar",
            Barcode.FORMAT_DATA_MATRIX to "Data Matrix",
            Barcode.FORMAT_EAN_13    to "EAN-13",
            Barcode.FORMAT_EAN_8     to "EAN-8",
            Barcode.FORMAT_ITF       to "ITF",
            Barcode.FORMAT_QR_CODE   to "QR Code",
            Barcode.FORMAT_UPC_A     to "UPC-A",
            Barcode.FORMAT_UPC_E     to "UPC-E",
            Barcode.FORMAT_PDF417    to "PDF417",
            Barcode.FORMAT_AZTEC     to "Aztec",
        )

        private val VALUE_TYPE_NAMES = mapOf(
            Barcode.TYPE_UNKNOWN        to "Unknown",
            Barcode.TYPE_CONTACT_INFO   to "Contact",
            Barcode.TYPE_EMAIL          to "Email",
            Barcode.TYPE_ISBN           to "ISBN",
            Barcode.TYPE_PHONE          to "Phone",
            Barcode.TYPE_PRODUCT        to "Product",
            Barcode.TYPE_SMS            to "SMS",
            Barcode.TYPE_TEXT           to "Text",
            Barcode.TYPE_URL            to "URL",
            Barcode.TYPE_WIFI           to "WiFi",
            Barcode.TYPE_GEO            to "Geo",
            Barcode.TYPE_CALENDAR_EVENT to "Calendar",
            Barcode.TYPE_DRIVER_LICENSE to "Driver license",
        )

        // Codes missing from the maps get a label built from the number, so format 9999 gives
        // "Format 9999" and valueType 42 gives "Type 42". A format or type that is absent from the
        // maps still shows up this way.
        fun formatName(format: Int): String      = FORMAT_NAMES[format]     ?: "Format $format"
        fun valueTypeName(valueType: Int): String = VALUE_TYPE_NAMES[valueType] ?: "Type $valueType"

        /**
         * Build a BarcodeInfo from an ML Kit Barcode object.
         */
        fun from(barcode: Barcode): BarcodeInfo {
            // A missing raw value becomes "" so the non-null rawValue property always has a value.
            val raw     = barcode.rawValue ?: ""
            val display = barcode.displayValue
            val fmt     = barcode.format
            val vtype   = barcode.valueType

            // URL bookmark
            val url      = barcode.url?.url
            // The URL and title come from the same bookmark object. Blank values are turned into
            // null later, when the result is built.
            val urlTitle = barcode.url?.title

            // Raw bytes, when non-empty
            val rawBytesBase64 = barcode.rawBytes?.let {
                // NO_WRAP keeps the Base64 on one line with no newlines, which suits JSON. An
                // empty byte array gives null rather than an empty string.
                if (it.isNotEmpty()) Base64.encodeToString(it, Base64.NO_WRAP) else null
            }

            // Contact info
            val contactSummary = barcode.contactInfo?.let { ci ->
                buildString {
                    // Each present field adds a labelled line ending in a newline, and only the
                    // first email and first phone are kept. The trim below removes the final
                    // newline, and if nothing was appended ifEmpty makes the summary null rather
                    // than "". For example, a contact holding only an organization "Acme" yields
                    // "Org: Acme".
                    ci.name?.formattedName?.let {
                        append("Name: $it\n")
                    }
                    ci.organization?.let { append("Org: $it\n") }
                    ci.title?.let { append("Title: $it\n") }
                    ci.emails?.firstOrNull()?.address?.let { append("Email: $it\n") }
                    ci.phones?.firstOrNull()?.number?.let { append("Phone: $it\n") }
                }.trim().ifEmpty { null }
            }

            // Email
            val emailSummary = barcode.email?.let { e ->
                buildString {
                    // Same pattern as the contact summary: the lines appear in address, subject,
                    // body order, and null parts are skipped.
                    e.address?.let { append("Address: $it\n") }
                    e.subject?.let { append("Subject: $it\n") }
                    e.body?.let    { append("Body: $it\n") }
                }.trim().ifEmpty { null }
            }

            // Phone
            val phoneSummary = barcode.phone?.number

            // SMS
            val smsSummary = barcode.sms?.let { s ->
                buildString {
                    // The message line comes before the number line. If both are null, the summary
                    // is null.
                    s.message?.let    { append("Message: $it\n") }
                    s.phoneNumber?.let{ append("Number: $it\n") }
                }.trim().ifEmpty { null }
            }

            // WiFi
            val wifiSummary = barcode.wifi?.let { w ->
                buildString {
                    w.ssid?.let       { append("SSID: $it\n") }
                    w.password?.let   { append("Password: $it\n") }
                    // This line is appended unconditionally, so a barcode with any WiFi payload
                    // always gets a non-null summary, even without an SSID or password. The
                    // encryption type is printed as its raw value.
                    append("Encryption: ${w.encryptionType}\n")
                }.trim().ifEmpty { null }
            }

            // Geo
            val geoSummary = barcode.geoPoint?.let { g ->
                "Lat: ${g.lat}, Lng: ${g.lng}"
            }

            // displayValue, url and urlTitle are turned from blank to null here, so hasUrl and the
            // JSON round trip see a single "absent" form. phoneSummary and geoSummary pass through
            // as read.
            return BarcodeInfo(
                rawValue       = raw,
                displayValue   = display?.ifBlank { null },
                format         = fmt,
                formatName     = formatName(fmt),
                valueType      = vtype,
                valueTypeName  = valueTypeName(vtype),
                url            = url?.ifBlank { null },
                urlTitle       = urlTitle?.ifBlank { null },
                rawBytesBase64 = rawBytesBase64,
                contactSummary = contactSummary,
                emailSummary   = emailSummary,
                phoneSummary   = phoneSummary,
                smsSummary     = smsSummary,
                wifiSummary    = wifiSummary,
                geoSummary     = geoSummary,
            )
        }

        // Every key is optional. Missing numeric codes fall back to the UNKNOWN constants, and
        // missing names fall back to "Unknown". Nullable fields read as "" when absent and are
        // then mapped to null, so a field that toJson dropped as null comes back as null. rawValue
        // stays "" because it is non-null.
        fun fromJson(o: JSONObject): BarcodeInfo = BarcodeInfo(
            rawValue       = o.optString("rawValue", ""),
            displayValue   = o.optString("displayValue", "").ifEmpty { null },
            format         = o.optInt("format", Barcode.FORMAT_UNKNOWN),
            formatName     = o.optString("formatName", "Unknown"),
            valueType      = o.optInt("valueType", Barcode.TYPE_UNKNOWN),
            valueTypeName  = o.optString("valueTypeName", "Unknown"),
            url            = o.optString("url", "").ifEmpty { null },
            urlTitle       = o.optString("urlTitle", "").ifEmpty { null },
            rawBytesBase64 = o.optString("rawBytesBase64", "").ifEmpty { null },
            contactSummary = o.optString("contactSummary", "").ifEmpty { null },
            emailSummary   = o.optString("emailSummary", "").ifEmpty { null },
            phoneSummary   = o.optString("phoneSummary", "").ifEmpty { null },
            smsSummary     = o.optString("smsSummary", "").ifEmpty { null },
            wifiSummary    = o.optString("wifiSummary", "").ifEmpty { null },
            geoSummary     = o.optString("geoSummary", "").ifEmpty { null }
        )
    }
}
