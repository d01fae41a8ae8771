/*
 * Wraps Apache's SSLSocketFactory and adds no behaviour: the constructor forwards the client
 * keystore, its password and the truststore unchanged, and any key or store error reaches the
 * caller.
 */
package com.ralledex.rail.main;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSockFactory extends SSLSocketFactory
{

	public MySSLSockFactory(KeyStore keystore, String keystorePassword,
			KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException,
			UnrecoverableKeyException
	{
		super(keystore, keystorePassword, truststore);

	}

}
