/*
 * Exercises the Field Vault screen reached from the grid, with an in-memory AndroidKeyStore
 * installed and the PIN manager locked before each test. Helpers open the vault through
 * MainActivity and follow, fill PIN sheets and add/edit dialogs found as the latest dialog, and
 * read the vault list as strings joined with " | ". VaultPinManager.lock() marks each new session,
 * after which the vault, the SSH tool's picker and locked tabs ask for the PIN again. The last
 * test writes a truncated array straight into the encrypted store and checks that adding an entry
 * leaves it untouched.
 */
package com.fendalin.captureapp.jobs

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.ToolLaunchSupport.follow
import com.fendalin.captureapp.jobs.ToolLaunchSupport.idle
import com.fendalin.captureapp.jobs.ToolLaunchSupport.tapTab
import com.fendalin.captureapp.jobs.ToolLaunchSupport.toast
import com.fendalin.captureapp.ui.ssh.SshActivity
import com.fendalin.captureapp.ui.vault.VaultActivity
import com.fendalin.captureapp.ui.vault.VaultPinManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Field Vault: opened from the grid; the first-visit PIN offer, entries added, edited,
 * revealed, copied and deleted in the encrypted store (on the test's in-memory AndroidKeyStore),
 * the lock after a new session, the picker the SSH tool fills its fields from, and tab locks.
 */
@RunWith(RobolectricTestRunner::class)
class VaultTest {

    /**
     * Locking here means each test starts with the vault locked, whatever an earlier test
     * unlocked.
     */
    @Before
    fun keystore() {
        InMemoryAndroidKeyStore.install()
        VaultPinManager.lock()
    }

    /**
     * Removes the keystore that keystore() installed.
     */
    @After
    fun noKeystore() = InMemoryAndroidKeyStore.uninstall()

    /**
     * Builds a fresh MainActivity, taps the vault cell, and starts the VaultActivity the grid
     * asked for. follow fails if any other screen was started.
     */
    private fun open(): VaultActivity {
        val ma = ToolLaunchSupport.start()
        tapTab(ma, "vaultTab")
        return follow(ma, VaultActivity::class.java).get()
    }

    /**
     * The PIN sheets, the add/edit dialogs, the pickers and the confirmations are all read through
     * the most recent dialog.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * The !! makes a missing id fail at once with a NullPointerException.
     */
    private fun <T : View> Dialog.view(id: Int): T = findViewById(id)!!

    /**
     * confirm defaults to pin, so a single argument gives a matching pair, and a second argument
     * produces the mismatch.
     */
    private fun setPin(pin: String, confirm: String = pin) {
        val sheet = latest()
        sheet.view<EditText>(R.id.vaultPinNewInput).setText(pin)
        sheet.view<EditText>(R.id.vaultPinConfirmInput).setText(confirm)
        sheet.view<Button>(R.id.vaultPinActionBtn).performClick()
        idle()
    }

    /** Rows on screen: label | type | category | preview. */
    private fun rows(a: VaultActivity): List<String> {
        // The joined strings that ToolLaunchSupport.rows returns are discarded. It is called only
        // to idle and lay out the window at 720×1440 twice, so the children read below are bound.
        val list = a.findViewById<RecyclerView>(R.id.vaultRecycler)
        ToolLaunchSupport.rows(list)
        // Each row becomes its label, credential type, category and preview, in that order.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { r ->
            listOf(R.id.vaultItemLabel, R.id.vaultItemCredentialType, R.id.vaultItemCategory, R.id.vaultItemPreview)
                .joinToString(" | ") { r.findViewById<TextView>(it).text.toString() }
        }
    }

    /**
     * Matches on the prefix "label |", so one label that begins another does not match it. The
     * index is valid for getChildAt because rows reads the same children in the same order.
     */
    private fun rowButton(a: VaultActivity, label: String, id: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.vaultRecycler)
        val i = rows(a).indexOfFirst { it.startsWith("$label |") }
        return list.getChildAt(i).findViewById(id)
    }

    /** The open add/edit dialog's field rows: key to input. */
    private fun fieldInputs(d: Dialog): Map<String, EditText> {
        // Maps each row's label text to its input. With duplicate labels, associate keeps the last
        // one.
        val container = d.view<android.view.ViewGroup>(R.id.vaultEditFieldsContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.vaultFieldRowLabel).text.toString() to it.findViewById<EditText>(R.id.vaultFieldRowInput)
        }
    }

    private fun addSsh(a: VaultActivity, label: String, host: String, user: String, password: String) {
        a.findViewById<View>(R.id.vaultAddBtn).performClick()
        val d = latest() as AlertDialog
        d.view<EditText>(R.id.vaultEditLabel).setText(label)
        // Idling after the type change lets the dialog rebuild its field rows before fieldInputs
        // reads them.
        d.view<Spinner>(R.id.vaultEditCredentialType).setSelection(2) // generic, ftp, ssh, …
        idle()
        val fields = fieldInputs(d)
        // getValue throws if the chosen type has no field with that key.
        fields.getValue("host").setText(host); fields.getValue("username").setText(user)
        fields.getValue("password").setText(password); fields.getValue("port").setText("22")
        val categories = d.view<Spinner>(R.id.vaultEditCategory)
        // The category is found by its item text, "Server". first throws if no such item exists.
        categories.setSelection((0 until categories.count).first { categories.getItemAtPosition(it) == "Server" })
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun setPinAddEditRevealCopyAndDelete_thenTheLockOfANewSession() {
        val a = open()
        // First visit: the PIN offer; a short PIN is refused, a good one saved.
        assertEquals("Protect your vault", latest().view<TextView>(R.id.vaultPinTitle).text.toString())
        // Taking the offer opens the sheet that setPin fills.
        latest().view<View>(R.id.vaultPinSetNowBtn).performClick()
        idle()
        // Each failed attempt leaves the sheet open with an error. Only the third attempt, "2468"
        // twice, is saved.
        setPin("12")
        assertEquals("PIN must have at least 4 digits", latest().view<TextView>(R.id.vaultPinErrorText).text.toString())
        setPin("2468", "2469")
        assertEquals("PINs do not match", latest().view<TextView>(R.id.vaultPinErrorText).text.toString())
        setPin("2468")
        assertEquals("PIN saved", toast())
        // Once a PIN exists, the vault button reads "PIN".
        assertEquals("PIN", a.findViewById<Button>(R.id.vaultPinBtn).text.toString())

        // Add an SSH entry and a one-value entry.
        addSsh(a, "Core router", "10.0.0.1", "admin", "s3cret")
        // The default type shows a single "value" field. No category is picked, so the row shows
        // "Other".
        a.findViewById<View>(R.id.vaultAddBtn).performClick()
        val generic = latest() as AlertDialog
        generic.view<EditText>(R.id.vaultEditLabel).setText("Alarm code")
        fieldInputs(generic).getValue("value").setText("7788")
        generic.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Compared as a set because the row order is not asserted. The SSH row previews its field
        // count, while the generic value shows masked.
        assertEquals(setOf("Core router | SSH | Server | 4 fields", "Alarm code | Generic | Other | ••••••••••••"), rows(a).toSet())

        // Edit: the secret starts masked and the eye reveals it; the label changes.
        rowButton(a, "Core router", R.id.vaultItemEdit).performClick()
        val edit = latest() as AlertDialog
        val password = fieldInputs(edit).getValue("password")
        // The edit dialog loads the stored secret as masked password input.
        assertEquals("s3cret", password.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
        (password.parent as View).findViewById<View>(R.id.vaultFieldRowToggle).performClick()
        // After the eye toggle, the same text is shown with the visible-password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        edit.view<EditText>(R.id.vaultEditLabel).setText("Edge router")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(rows(a).contains("Edge router | SSH | Server | 4 fields"))

        // Copy one field of the entry.
        rowButton(a, "Edge router", R.id.vaultItemCopy).performClick()
        // Copy opens a list of the entry's field keys. The "password" key is found by its adapter
        // item.
        val pick = latest() as AlertDialog
        val items = pick.listView
        val index = (0 until items.adapter.count).first { items.adapter.getItem(it) == "password" }
        items.performItemClick(items.adapter.getView(index, null, items), index, index.toLong())
        idle()
        // The copied text is read back from the system clipboard.
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("s3cret", clip.getItemAt(0).text.toString())

        // Filter by category, then delete.
        val filter = a.findViewById<Spinner>(R.id.vaultCategoryFilter)
        // With the Server filter, only the SSH entry is listed.
        filter.setSelection((0 until filter.count).first { filter.getItemAtPosition(it) == "Server" })
        idle()
        assertEquals(listOf("Edge router | SSH | Server | 4 fields"), rows(a))
        // Position 0 brings back the Alarm code row, which the delete below looks up.
        filter.setSelection(0)
        idle()
        rowButton(a, "Alarm code", R.id.vaultItemDelete).performClick()
        (latest() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Edge router | SSH | Server | 4 fields"), rows(a))

        // A new session (the app process restarts): the vault opens locked and asks for the PIN.
        VaultPinManager.lock()
        // Opening after lock() shows the overlay and an Unlock button.
        val again = open()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.vaultLockOverlay).visibility)
        assertEquals("Unlock", again.findViewById<Button>(R.id.vaultPinBtn).text.toString())
        latest().view<EditText>(R.id.vaultPinUnlockInput).setText("1111")
        latest().view<Button>(R.id.vaultPinActionBtn).performClick()
        // A wrong PIN keeps the sheet open with an error.
        assertEquals("Incorrect PIN", latest().view<TextView>(R.id.vaultPinErrorText).text.toString())
        latest().view<EditText>(R.id.vaultPinUnlockInput).setText("2468")
        latest().view<Button>(R.id.vaultPinActionBtn).performClick()
        idle()
        // The correct PIN hides the overlay and shows the stored list unchanged.
        assertEquals(View.GONE, again.findViewById<View>(R.id.vaultLockOverlay).visibility)
        assertEquals(listOf("Edge router | SSH | Server | 4 fields"), rows(again))
    }

    @Test
    fun theSshToolFillsItsFieldsFromThePicker_andTabLocksMakeTheGridAskForThePin() {
        val a = open()
        // Same setup as the first test: set a PIN, then add one SSH entry.
        latest().view<View>(R.id.vaultPinSetNowBtn).performClick()
        idle()
        setPin("1357")
        addSsh(a, "Lab box", "192.168.1.50", "tech", "pw1")

        // Tab locks: Notes asks for the PIN.
        a.findViewById<View>(R.id.vaultSettingsBtn).performClick()
        val sheet = latest()
        // Each tab has a CheckBox whose tag is its tab id. The cast fails if the container holds
        // anything else.
        val container = sheet.view<android.view.ViewGroup>(R.id.vaultTabLocksContainer)
        (0 until container.childCount).map { container.getChildAt(it) as CheckBox }.single { it.tag == "notesTab" }.isChecked = true
        sheet.view<View>(R.id.vaultTabLocksSaveBtn).performClick()
        assertEquals("Tab locks saved", toast())

        // The SSH tool, opened from the grid after a new session: the picker asks for the PIN first.
        VaultPinManager.lock()
        // A new grid after lock(), so the vault is locked when the SSH tool asks for it.
        val ma = ToolLaunchSupport.start()
        tapTab(ma, "sshTab")
        val ssh = follow(ma, SshActivity::class.java).get()
        // The vault button asks for the PIN before the picker appears.
        ssh.findViewById<View>(R.id.ssh_vault_btn).performClick()
        idle()
        latest().view<EditText>(R.id.vaultPinUnlockInput).setText("1357")
        latest().view<Button>(R.id.vaultPinActionBtn).performClick()
        idle()
        val picker = latest() as AlertDialog
        val list = picker.view<RecyclerView>(R.id.vaultPickerRecycler)
        ToolLaunchSupport.rows(list)
        // Each picker row reads label, then type · category.
        assertEquals(listOf("Lab box | ssh · Server"), ToolLaunchSupport.rows(list))
        // Picking the row fills host, user and password in the SSH screen.
        list.getChildAt(0).performClick()
        idle()
        assertEquals("192.168.1.50", ssh.findViewById<EditText>(R.id.ssh_host_input).text.toString())
        assertEquals("tech", ssh.findViewById<EditText>(R.id.ssh_user_input).text.toString())
        assertEquals("pw1", ssh.findViewById<EditText>(R.id.ssh_password_input).text.toString())

        // A new session again: the grid asks for the PIN before Notes opens.
        VaultPinManager.lock()
        // Built directly, without tapTab, then idled and laid out before its first tap.
        val run = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shell = run.get().also { idle(); ToolLaunchSupport.layout(it) }
        tapTab(shell, "notesTab")
        // The tap on a locked tab does not open it; a "PIN Required" sheet appears instead.
        assertFalse(shell.isTabActive("notesTab"))
        assertEquals("PIN Required", latest().view<TextView>(R.id.vaultPinTitle).text.toString())

        // "Until background" mode: the PIN opens Notes; once the app leaves the foreground, Notes asks again.
        latest().view<EditText>(R.id.vaultPinUnlockInput).setText("1357")
        latest().view<Button>(R.id.vaultPinActionBtn).performClick()
        idle()
        assertTrue(shell.isTabActive("notesTab"))
        // Pausing, stopping and restarting the activity takes the app out of the foreground, after
        // which Notes asks again.
        run.pause().stop()
        run.restart().resume()
        idle()
        tapTab(shell, "notesTab")
        assertFalse(shell.isTabActive("notesTab"))
    }

    @Test
    fun anEntryAddedWhileTheStoredEntriesCannotBeReadLeavesThemAsStored() {
        // The vault's stored array was cut off (an interrupted write), so it cannot be read.
        val app = RuntimeEnvironment.getApplication()
        // Opens the vault's encrypted file "ftt_vault_store" with the same key and schemes the
        // test expects the app to use, so the damaged array lands where the vault reads it.
        val store = EncryptedSharedPreferences.create("ftt_vault_store", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), app,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        // The JSON array is cut off partway through, so it cannot be parsed.
        val damaged = """[{"id":"e1","label":"Core router","category":"Server","fields":{"host":"10.0"""
        // commit writes synchronously, before the vault opens.
        store.edit().putString("vault_entries", damaged).commit()

        addSsh(open(), "Lab box", "192.168.1.50", "tech", "pw1")
        // Adding an entry leaves the stored string exactly as written.
        assertEquals(damaged, store.getString("vault_entries", null))
    }
}
