package pymo.iPasDBTools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

public class IPasPasswordPool {
	String			passwords[];
	/**
	 * A SecureRandom source makes picks hard to predict.
	 */
	Random			randomGenerator = new SecureRandom();
	
/**
 * Builds the IPasPasswordPool class
 */
public IPasPasswordPool(String pathToPasswords) {
	passwords = loadPasswords(pathToPasswords);
	}
	
/**
 * Loads the password pool from a file, one password per line.
 * If nothing could be read, the pool holds a single empty password.
 */
private String[] loadPasswords(String pathToPasswords) {
	Vector vPool = new Vector();

	BufferedReader reader = null;
	try {
		reader = new BufferedReader(new FileReader(pathToPasswords));
		String str;
		// Each line is one password, blank lines included.
		while ((str = reader.readLine()) != null)
			vPool.addElement(str);
		}
	catch (Exception ex) {
		}
	try {
		if (reader != null)
			reader.close();
		}
	catch (IOException ex) {
		}
	// Keeps the pool non-empty so getNext never calls nextInt with zero.
	if (vPool.size() == 0)
		vPool.addElement("");

	String pool[] = new String[vPool.size()];
	for (int i = 0; i < pool.length; i++) {
		pool[i] = (String)vPool.elementAt(i);
		}
	return pool;
	}

/**
 * Randomly selects a new random password in list
 */
public String getNext() {
	// Picks with replacement, so two students can draw the same password.
	return passwords[randomGenerator.nextInt(passwords.length)].toUpperCase();
	}
}
