/*
 * Base for the crypto helpers: each instance records whether it uses BouncyCastle and, if so,
 * registers that provider with the JCA. A static default, false until set, is what the no-argument
 * factories of SimpleAsymetricCipher read.
 */
package com.ralderel.cafecore.crypto.simple;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

abstract public class SimpleCryptography
{
	// tipos de algoritmos
	public static final String BOUNCY_CASTLE_PROVIDER = "BC";
	public static final String MD5 = "MD5";
	public static final String SHA1 = "SHA1";
	public static final String SHA256 = "SHA-256";
	
    private static volatile boolean defaultUseBouncyCastle;
    
	private volatile static boolean bouncyCastleInstalled;
	protected boolean useBouncyCastle;

    static class BouncyCastleRegistrar 
    {
        private static volatile boolean registered = false;
        private static final Object lock = new Object();

        static void register()
        {
            // The flag is checked and set inside the lock, so concurrent constructors add the
            // provider at most once.
            synchronized( lock )
               {
                   if ( !registered )
                       {
                           // addProvider places it last in the preference order.
                           Security.addProvider( new BouncyCastleProvider() );
                           registered = true;
                       }
               }
        }
    }
    
	private static void registerBouncyCastle()
	{
		// ajustamos el tema del bouncy...
		if( !bouncyCastleInstalled)
		{
			BouncyCastleRegistrar.register();
		}
	}
    
	protected SimpleCryptography(boolean useBouncyCastle)
	{
		this.useBouncyCastle = useBouncyCastle;
		if(useBouncyCastle){
			registerBouncyCastle();
		}
	}
	
	public static boolean isDefaultUseBouncyCastle() {
        return defaultUseBouncyCastle;
	}

	/**
	 * Only instances created after this call see the new default.
	 */
	public static void setDefaultUseBouncyCastle(boolean defaultUseBouncyCastle) {
		SimpleCryptography.defaultUseBouncyCastle = defaultUseBouncyCastle;
	}
	
}
