/*
 * Declares ASN.1 object identifiers as a tree. Each constant extends a constant above it by one
 * arc, so digests sit under .2, AES under .1 and signatures under .3 of the base. Interface fields
 * are implicitly public static final and are initialized in textual order, so a base must stay
 * declared before anything branched from it.
 */
package oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 通用密码标准支持的算法OID常量
 */
public interface OidConstants {

    // OID基路径
    ASN1ObjectIdentifier nistAlgorithms = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");

    // 密码摘要算法（Hash）
    ASN1ObjectIdentifier hashAlgorithms = nistAlgorithms.branch("2");
    /**
     * branch appends one arc, so sha256 is 2.16.840.1.101.3.4.2.1 and sha3_512 ends in .2.10.
     */
    ASN1ObjectIdentifier sha256 = hashAlgorithms.branch("1");
    ASN1ObjectIdentifier sha384 = hashAlgorithms.branch("2");
    ASN1ObjectIdentifier sha512 = hashAlgorithms.branch("3");
    ASN1ObjectIdentifier sha224 = hashAlgorithms.branch("4");
    ASN1ObjectIdentifier sha512_224 = hashAlgorithms.branch("5");
    ASN1ObjectIdentifier sha512_256 = hashAlgorithms.branch("6");
    ASN1ObjectIdentifier sha3_224 = hashAlgorithms.branch("7");
    ASN1ObjectIdentifier sha3_256 = hashAlgorithms.branch("8");
    ASN1ObjectIdentifier sha3_384 = hashAlgorithms.branch("9");
    ASN1ObjectIdentifier sha3_512 = hashAlgorithms.branch("10");


    /**
     * Arcs continue past the SHA-3 digests without a gap: shake128 is .2.11 and hmacSha3_512 is
     * .2.16.
     */
    ASN1ObjectIdentifier shake128 = hashAlgorithms.branch("11");
    ASN1ObjectIdentifier shake256 = hashAlgorithms.branch("12");
    ASN1ObjectIdentifier hmacSha3_224 = hashAlgorithms.branch("13");
    ASN1ObjectIdentifier hmacSha3_256 = hashAlgorithms.branch("14");
    ASN1ObjectIdentifier hmacSha3_384 = hashAlgorithms.branch("15");
    ASN1ObjectIdentifier hmacSha3_512 = hashAlgorithms.branch("16");

    // 对称加密算法（Cipher）
    ASN1ObjectIdentifier aesAlgorithms = nistAlgorithms.branch("1");
    /**
     * The arc encodes key size plus mode: 128-bit uses 1 to 8, 192-bit adds 20 and 256-bit adds
     * 40, so aes256Gcm is 2.16.840.1.101.3.4.1.46.
     */
    ASN1ObjectIdentifier aes128Ecb = aesAlgorithms.branch("1");
    ASN1ObjectIdentifier aes128Cbc = aesAlgorithms.branch("2");
    ASN1ObjectIdentifier aes128Ofb = aesAlgorithms.branch("3");
    ASN1ObjectIdentifier aes128Cfb = aesAlgorithms.branch("4");
    ASN1ObjectIdentifier aes128Wrap = aesAlgorithms.branch("5");
    /**
     * WrapPad takes arc 8 even though it is listed before Gcm and Ccm. The value comes from the
     * arc, not the position, and the same holds in the 192 and 256 groups.
     */
    ASN1ObjectIdentifier aes128WrapPad = aesAlgorithms.branch("8");
    ASN1ObjectIdentifier aes128Gcm = aesAlgorithms.branch("6");
    ASN1ObjectIdentifier aes128Ccm = aesAlgorithms.branch("7");
    ASN1ObjectIdentifier aes192Ecb = aesAlgorithms.branch("21");
    ASN1ObjectIdentifier aes192Cbc = aesAlgorithms.branch("22");
    ASN1ObjectIdentifier aes192Ofb = aesAlgorithms.branch("23");
    ASN1ObjectIdentifier aes192Cfb = aesAlgorithms.branch("24");
    ASN1ObjectIdentifier aes192Wrap = aesAlgorithms.branch("25");
    ASN1ObjectIdentifier aes192WrapPad = aesAlgorithms.branch("28");
    ASN1ObjectIdentifier aes192Gcm = aesAlgorithms.branch("26");
    ASN1ObjectIdentifier aes192Ccm = aesAlgorithms.branch("27");
    ASN1ObjectIdentifier aes256Ecb = aesAlgorithms.branch("41");
    ASN1ObjectIdentifier aes256Cbc = aesAlgorithms.branch("42");
    ASN1ObjectIdentifier aes256Ofb = aesAlgorithms.branch("43");
    ASN1ObjectIdentifier aes256Cfb = aesAlgorithms.branch("44");
    ASN1ObjectIdentifier aes256Wrap = aesAlgorithms.branch("45");
    ASN1ObjectIdentifier aes256WrapPad = aesAlgorithms.branch("48");
    ASN1ObjectIdentifier aes256Gcm = aesAlgorithms.branch("46");
    ASN1ObjectIdentifier aes256Ccm = aesAlgorithms.branch("47");



    // 数字签名算法（Signature）
    ASN1ObjectIdentifier signatureAlgorithms = nistAlgorithms.branch("3");
    /**
     * An alias for the same object, not a new arc, so dsaWithSha224 is 2.16.840.1.101.3.4.3.1.
     */
    ASN1ObjectIdentifier dsaAlgorithms = signatureAlgorithms;

    /**
     * Arcs 1 to 4 pair DSA with SHA-2 digests and arcs 5 to 8 pair it with SHA-3.
     */
    ASN1ObjectIdentifier dsaWithSha224 = dsaAlgorithms.branch("1");
    ASN1ObjectIdentifier dsaWithSha256 = dsaAlgorithms.branch("2");
    ASN1ObjectIdentifier dsaWithSha384 = dsaAlgorithms.branch("3");
    ASN1ObjectIdentifier dsaWithSha512 = dsaAlgorithms.branch("4");
    ASN1ObjectIdentifier dsaWithSha3_224 = dsaAlgorithms.branch("5");
    ASN1ObjectIdentifier dsaWithSha3_256 = dsaAlgorithms.branch("6");
    ASN1ObjectIdentifier dsaWithSha3_384 = dsaAlgorithms.branch("7");
    ASN1ObjectIdentifier dsaWithSha3_512 = dsaAlgorithms.branch("8");

    /**
     * ECDSA entries continue on the same arc, with ecdsaWithSha3_224 at .3.9.
     */
    ASN1ObjectIdentifier ecdsaWithSha3_224 = dsaAlgorithms.branch("9");
    ASN1ObjectIdentifier ecdsaWithSha3_256 = dsaAlgorithms.branch("10");
    ASN1ObjectIdentifier ecdsaWithSha3_384 = dsaAlgorithms.branch("11");
    ASN1ObjectIdentifier ecdsaWithSha3_512 = dsaAlgorithms.branch("12");

    /**
     * RSA entries follow at .3.13 to .3.16 under the same base.
     */
    ASN1ObjectIdentifier rsaWithSha3_224 = dsaAlgorithms.branch("13");
    ASN1ObjectIdentifier rsaWithSha3_256 = dsaAlgorithms.branch("14");
    ASN1ObjectIdentifier rsaWithSha3_384 = dsaAlgorithms.branch("15");
    ASN1ObjectIdentifier rsaWithSha3_512 = dsaAlgorithms.branch("16");
}
