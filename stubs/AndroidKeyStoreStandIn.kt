/*
 * Stand-in for the Android Keystore, for the tests: keys live in memory by alias, and the AES
 * KeyGenerator makes a real key of the spec's size. What MasterKeys and Tink don't call refuses.
 */
package xyz.sytevia.shell.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.spec.SecretKeySpec

private val storedKeys = ConcurrentHashMap<String, Key>()

private fun refuse(): Nothing = throw UnsupportedOperationException()

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "Android Keystore stand-in") {
  init {
    put("KeyStore.AndroidKeyStore", Store::class.java.name)
    put("KeyGenerator.AES", AesGenerator::class.java.name)
  }

  class Store : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}

    override fun engineGetKey(alias: String, password: CharArray?) = storedKeys[alias]

    override fun engineContainsAlias(alias: String) = storedKeys.containsKey(alias)

    override fun engineGetCertificateChain(alias: String) = refuse()
    override fun engineGetCertificate(alias: String) = refuse()
    override fun engineGetCreationDate(alias: String) = refuse()
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = refuse()
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = refuse()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = refuse()
    /**
     * Deleting, listing and counting entries throw here, while the real Android Keystore supports
     * them.
     */
    override fun engineDeleteEntry(alias: String) = refuse()
    override fun engineAliases() = refuse()
    override fun engineSize() = refuse()
    override fun engineIsKeyEntry(alias: String) = refuse()
    override fun engineIsCertificateEntry(alias: String) = refuse()
    override fun engineGetCertificateAlias(cert: Certificate) = refuse()
    override fun engineStore(stream: OutputStream?, password: CharArray?) = refuse()
  }

  class AesGenerator : KeyGeneratorSpi() {
    private lateinit var spec: KeyGenParameterSpec

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
      spec = params as KeyGenParameterSpec
    }

    override fun engineInit(random: SecureRandom?) = refuse()
    override fun engineInit(keysize: Int, random: SecureRandom?) = refuse()

    /**
     * The key is a plain SecretKeySpec whose raw bytes are readable, and the spec's purposes,
     * block modes and padding are ignored; real Android Keystore keys expose no encoded bytes and
     * allow only the uses they were generated for.
     */
    override fun engineGenerateKey() =
      SecretKeySpec(ByteArray(spec.keySize / 8).also(SecureRandom()::nextBytes), "AES")
        .also { storedKeys[spec.keystoreAlias] = it }
  }
}
