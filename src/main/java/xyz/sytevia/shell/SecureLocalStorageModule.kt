/*
 * Gives JavaScript a promise-based string store kept in encrypted shared preferences, with one
 * file per namespace. Each bridge method validates its tokens, gets the namespace's preferences
 * from a synchronized cache, and commits synchronously. One helper then settles the promise,
 * rejecting with a per-operation error code.
 */
package xyz.sytevia.shell

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.concurrent.ConcurrentHashMap

class SecureLocalStorageModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Holds one instance per namespace for the module's lifetime, so each encrypted file is opened
   * once.
   */
  private val preferencesCache = ConcurrentHashMap<String, SharedPreferences>()
  /**
   * Fetched or created in the Android Keystore on first storage access, not when the module is
   * constructed.
   */
  private val masterKeyAlias: String by lazy {
    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
  }

  override fun getName(): String = NAME

  @ReactMethod
  fun setItem(namespace: String, key: String, value: String, promise: Promise) {
    execute(promise, WRITE_ERROR) {
      validateToken(namespace, "namespace")
      validateToken(key, "key")
      // commit writes synchronously and reports whether it succeeded, so the promise resolves only
      // after the write finishes. A false result becomes a rejection.
      val committed = getPreferences(namespace).edit().putString(key, value).commit()
      if (!committed) {
        throw IllegalStateException("Failed to commit secure local write.")
      }
      null
    }
  }

  @ReactMethod
  fun getItem(namespace: String, key: String, promise: Promise) {
    execute(promise, READ_ERROR) {
      validateToken(namespace, "namespace")
      validateToken(key, "key")
      // Resolves null when the key has never been stored.
      getPreferences(namespace).getString(key, null)
    }
  }

  @ReactMethod
  fun removeItem(namespace: String, key: String, promise: Promise) {
    execute(promise, DELETE_ERROR) {
      validateToken(namespace, "namespace")
      validateToken(key, "key")
      val committed = getPreferences(namespace).edit().remove(key).commit()
      if (!committed) {
        throw IllegalStateException("Failed to remove secure local value.")
      }
      null
    }
  }

  @ReactMethod
  fun clear(namespace: String, promise: Promise) {
    execute(promise, CLEAR_ERROR) {
      validateToken(namespace, "namespace")
      val committed = getPreferences(namespace).edit().clear().commit()
      if (!committed) {
        throw IllegalStateException("Failed to clear secure local namespace.")
      }
      null
    }
  }

  /**
   * getOrPut alone may run its factory twice under a race, so the lock ensures one create call per
   * namespace.
   */
  @Synchronized
  private fun getPreferences(namespace: String): SharedPreferences =
    preferencesCache.getOrPut(namespace) {
      // The file name keeps ':', so the namespaces "a:b" and "a_b" open different files.
      EncryptedSharedPreferences.create(
        "${PREFERENCES_PREFIX}_${sanitizeNamespace(namespace)}",
        masterKeyAlias,
        reactApplicationContext,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
      )
    }

  /**
   * Validation allows exactly the characters this keeps, so a validated namespace such as "auth"
   * passes through unchanged and gives the file secure_local_storage_auth.
   */
  private fun sanitizeNamespace(namespace: String): String =
    namespace.replace(Regex("[^A-Za-z0-9._:-]"), "_")

  /**
   * A blank value such as " " gets the "empty" message, while other characters outside the pattern
   * get the second message.
   */
  private fun validateToken(value: String, label: String) {
    require(value.isNotBlank()) { "Secure local storage $label cannot be empty." }
    require(TOKEN_PATTERN.matches(value)) {
      "Secure local storage $label contains unsupported characters."
    }
  }

  /**
   * Catching Throwable also turns require failures into rejections. Write methods return null so
   * the promise resolves with no value.
   */
  private fun execute(promise: Promise, errorCode: String, block: () -> Any?) {
    try {
      promise.resolve(block())
    } catch (error: Throwable) {
      promise.reject(errorCode, error.message, error)
    }
  }

  companion object {
    private const val NAME = "SecureLocalStorage"
    private const val PREFERENCES_PREFIX = "secure_local_storage"
    private const val WRITE_ERROR = "SECURE_LOCAL_STORAGE_WRITE_FAILED"
    private const val READ_ERROR = "SECURE_LOCAL_STORAGE_READ_FAILED"
    private const val DELETE_ERROR = "SECURE_LOCAL_STORAGE_DELETE_FAILED"
    private const val CLEAR_ERROR = "SECURE_LOCAL_STORAGE_CLEAR_FAILED"
    private val TOKEN_PATTERN = Regex("^[A-Za-z0-9._:-]+$")
  }
}
