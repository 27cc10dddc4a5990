/*
 * Robolectric tests drive SecureLocalStorageModule as React Native would, obtaining it from its
 * package and checking how each promise settles. setUp installs an in-memory keystore provider
 * first, since the module needs key generation off-device. A Proxy implementing Promise records
 * the name of the settling method and up to two of its arguments, so each call yields a list to
 * compare.
 */
package xyz.sytevia.shell

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import java.io.File
import java.lang.reflect.Proxy
import java.security.Security
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.sytevia.shell.stubs.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class SecureLocalStorageModuleTest {
  private val application = RuntimeEnvironment.getApplication()
  private lateinit var storage: SecureLocalStorageModule

  @Before
  fun setUp() {
    Security.insertProviderAt(AndroidKeyStoreStandIn(), 1)
    storage = SecureLocalStoragePackage().createNativeModules(BridgeReactContext(application))
      .single() as SecureLocalStorageModule
  }

  /** How the promise settles for JavaScript: [resolve, value] or [reject, code, message]. */
  private fun call(method: (Promise) -> Unit): List<Any?> {
    var settled = emptyList<Any?>()
    // settled is only filled if the module settles the promise before method returns; otherwise
    // the call yields an empty list.
    method(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
      settled = listOf(m.name) + args.take(2)
    } as Promise)
    return settled
  }

  private fun set(namespace: String, key: String, value: String) = call { storage.setItem(namespace, key, value, it) }
  private fun get(namespace: String, key: String) = call { storage.getItem(namespace, key, it) }
  private fun resolved(value: String?) = listOf("resolve", value)

  @Test
  fun storesValuesEncryptedAtRestAndReadsThemBack() {
    assertEquals("SecureLocalStorage", storage.name)
    assertEquals(resolved(null), set("app:session", "auth-token", "s3cret-value"))
    set("app:session", "user-name", "ada-lovelace")

    assertEquals(resolved("s3cret-value"), get("app:session", "auth-token"))
    assertEquals(resolved("ada-lovelace"), get("app:session", "user-name"))
    assertEquals(resolved(null), get("app:session", "never-set"))
    // Reading the raw preferences file shows that neither keys nor values are stored there as
    // plain text.
    val file = File(application.dataDir, "shared_prefs/secure_local_storage_app:session.xml").readText()
    for (plain in listOf("s3cret-value", "ada-lovelace", "auth-token", "user-name")) assertFalse(plain in file)
  }

  @Test
  fun removeItemRemovesOnlyThatKey() {
    set("settings", "theme", "dark")
    set("settings", "locale", "en")

    assertEquals(resolved(null), call { storage.removeItem("settings", "theme", it) })
    assertEquals(resolved(null), get("settings", "theme"))
    assertEquals(resolved("en"), get("settings", "locale"))
  }

  @Test
  fun clearEmptiesOnlyThatNamespace() {
    set("app:cache", "page", "1")
    set("app_cache", "page", "2")

    // The names app:cache and app_cache differ only by ':' against '_', so this also shows that
    // the two map to separate stores.
    assertEquals(resolved(null), call { storage.clear("app:cache", it) })
    assertEquals(resolved(null), get("app:cache", "page"))
    assertEquals(resolved("2"), get("app_cache", "page"))
  }

  @Test
  fun blankOrUnsupportedNamesRejectWithTheMethodsCode() {
    fun rejected(code: String, message: String) =
      listOf("reject", "SECURE_LOCAL_STORAGE_${code}_FAILED", "Secure local storage $message")
    assertEquals(rejected("WRITE", "namespace cannot be empty."), set(" ", "key", "value"))
    assertEquals(rejected("READ", "key cannot be empty."), get("settings", ""))
    assertEquals(rejected("DELETE", "key contains unsupported characters."), call { storage.removeItem("settings", "a/b", it) })
    // A trailing space is reported as unsupported, while the all-blank namespace above is reported
    // as empty.
    assertEquals(rejected("CLEAR", "namespace contains unsupported characters."), call { storage.clear("settings ", it) })
  }
}
