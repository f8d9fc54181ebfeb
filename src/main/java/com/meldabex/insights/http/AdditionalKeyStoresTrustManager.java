/*
 * Combines several X509 trust managers into one. A server chain is accepted as soon as any held
 * manager accepts it, client chains go to the first manager alone, and the accepted issuers are
 * the union of every manager's list. The shared trustManagers list must hold at least one entry
 * before any check runs.
 */
package com.meldabex.insights.http;

import com.meldabex.insights.util.Log;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * This trust manager delegates to all the trust managers it holds.
 * The certs returned for issuers is the combination of all the certs in child trust managers.
 */
public class AdditionalKeyStoresTrustManager implements X509TrustManager
{

    private static final String logTag = AdditionalKeyStoresTrustManager.class.getSimpleName();

    /**
     * Order matters here. checkServerTrusted tries entries front to back and checkClientTrusted
     * uses only index 0, so an empty list makes client checks throw IndexOutOfBoundsException.
     */
    protected ArrayList<X509TrustManager> trustManagers;

    @Override
    public void checkClientTrusted( X509Certificate[] x509Certificates, String authType )
        throws java.security.cert.CertificateException
    {
        // Client certificates are checked by the first trust manager only
        trustManagers.get(0).checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
    {
        Log.debug(logTag, "Checking chain with authType:" + authType);
        ArrayList<X509Certificate> cleanedChain = new ArrayList<>();
        // Starts as null so the first certificate can never match and is always kept.
        BigInteger lastSerial = null;
        // Drop a certificate that repeats the serial number of the one before it
        for (X509Certificate cert : chain)
        {
            // Only adjacent repeats are dropped. Serials 5, 5, 7 become 5, 7, while 5, 7, 5 stays
            // whole.
            if (!cert.getSerialNumber().equals(lastSerial))
            {
                Log.debug(logTag, "Chain link: " + cert.getSubjectDN());
                cleanedChain.add(cert);
            }
            else
            {
                Log.error(logTag, "Discarded redundant chain link: " + cert.getSubjectDN());
            }
            lastSerial = cert.getSerialNumber();
        }
        X509Certificate[] cleanedChainArray = cleanedChain.toArray(new X509Certificate[cleanedChain.size()]);

        // The first manager that returns without throwing accepts the chain. Each rejection is
        // logged and the next manager is tried.
        for ( X509TrustManager trustManager : trustManagers )
        {
            try
            {
                trustManager.checkServerTrusted(cleanedChainArray, authType);
                return;
            }
            catch (CertificateException e)
            {
                Log.debug(logTag, "Cert failed with Trust Manager: " + trustManager.toString());
            }
        }
        // Reached when every manager rejected the chain or the list is empty, and the individual
        // causes are not attached.
        throw new CertificateException();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
        for ( X509TrustManager trustManager : trustManagers )
        {
            // Issuers are concatenated in manager order, so a certificate trusted by two managers
            // appears twice.
            certs.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
        }
        return certs.toArray(new X509Certificate[certs.size()]);
    }
}
