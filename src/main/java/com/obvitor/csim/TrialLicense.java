/*
 * Enforces a trial expiry before the simulator runs: checkCSIMKey locates a key file, decrypts its
 * first line into a month/day/year date and compares that date with today's date. It looks for the
 * key file first in the working directory and then in the directory of the trial jar found on the
 * class path. A missing, unreadable, malformed or expired key prints a message and ends the JVM
 * with exit status 0, so no exception reaches the caller.
 */
package com.obvitor.csim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TrialLicense {


	public static void checkCSIMKey(){

		String decryptionKey = "DECRYPTION_KEY_PLACEHOLDER";
		String cypherText = null;
		String clearText = null;
		String classpath = System.getProperty("java.class.path");
		String temp = null;
		String keyfile = null;
		String pathSeperator = System.getProperty("path.separator");
		String fileSeperator = System.getProperty("file.separator");
		int month = 0;
		int day = 0;
		int year = 0;
		int cmonth = 0;
		int cday = 0;
		int cyear = 0;


		// A key file in the working directory takes precedence, and the class path is searched
		// only when it is absent.
		File localKeyFile = new File("csimjava.key");
		if(!localKeyFile.exists()){
			StringTokenizer path_tokens = new StringTokenizer(classpath, pathSeperator);

			// look for the key file next to the trial jar on the class path
			while(path_tokens.hasMoreTokens()) {
				temp = path_tokens.nextToken();
        if(!temp.endsWith("csimForJavaTrial.jar")){
				continue;
				} else {
					if (temp.equals("csimForJavaTrial.jar")){
						temp = ".";
					} else {
						// Strips the jar name and the one separator character before it, so an
						// entry such as lib/csimForJavaTrial.jar yields the directory lib.
						temp = temp.substring(0,temp.indexOf("csimForJavaTrial.jar") - 1);
					}
					break;
				}
			}

			File jarKeyFile = new File(temp + fileSeperator + "csimjava.key");
			if(jarKeyFile.exists()){
				keyfile = temp + fileSeperator + "csimjava.key";
			} else {
				System.out.println("CSIM for Java Trial Version cannot run because the license file");
				System.out.println("could not be found.  Please make sure that your 'csimjava.key'");
				System.out.println("file exists in the same directory as your CSIM executable.");
				System.out.println("If you do not have a 'csimjava.key' file, please contact");
				System.out.println("Example Vendor Inc. to obtain this file.");
				System.exit(0);
			}
		}else{
			keyfile = "." + fileSeperator + "csimjava.key";
		}

		try{
			BufferedReader inReader = new BufferedReader(new FileReader(keyfile));
			// Only the first line of the file is read and decrypted.
			cypherText = inReader.readLine();
			clearText = decrypt(cypherText, decryptionKey);
			StringTokenizer date_tokens = new StringTokenizer(clearText, "/");

			// A clear text with fewer than three slash-separated fields throws
			// NoSuchElementException, which is handled below. A non-numeric field throws
			// NumberFormatException, which reaches the generic handler.
			month = Integer.parseInt(date_tokens.nextToken());
			day = Integer.parseInt(date_tokens.nextToken());
			year = Integer.parseInt(date_tokens.nextToken());


			Date today = new Date();
			// The two-digit year pattern keeps cyear between 0 and 99, and the check below
			// compares the year first, then the month, then the day.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
			String currentDate = formatter.format(today);

			StringTokenizer current = new StringTokenizer(currentDate, "/");

			cmonth = Integer.parseInt(current.nextToken());
			cday = Integer.parseInt(current.nextToken());
			cyear = Integer.parseInt(current.nextToken());


			// Passes only when the key date is strictly after today, so an equal date counts as
			// expired. The empty branch lets the caller continue.
			if((year > cyear) || ((year == cyear) && (month > cmonth)) || ((year == cyear) && (month == cmonth) && (day > cday))){

			} else {
				System.out.println("CSIM for Java Trial Version cannot run because this is a timed demo version");
				System.out.println("and the demo period has expired.");
				System.out.println("Please contact Example Vendor Inc. to purchase a full version of CSIM for Java.");
				System.exit(0);
			}
		} catch(IOException e){
			System.out.println("CSIM for Java Trial Version cannot run because a csimjava.key file");
			System.out.println("was found but could not be read.  Please check that you have");
			System.out.println("propper permissions to access the csimjava.key file.");
			System.exit(0);
		} catch(NoSuchElementException e){
			System.out.println("CSIM for Java Trial Version cannot run because a csimjava.key file was found");
			System.out.println("but is not in the correct format.  Please contact Example Vendor Inc.");
			System.out.println("to request a new key file.");
			System.exit(0);
		} catch (Exception e){
			System.out.println(e);
			System.out.println("CSIM for Java Trial Version cannot run because your license file 'csimjava.key'");
			System.out.println("is unusable.  This means that your key file is either not a valid license file,");
			System.out.println("or your license file has become corrupted.  Please contact");
			System.out.println("Example Vendor Inc. to request a new key file.");
			System.exit(0);
		}
	}

	/**
	 * Delegates to a StringEncrypter built from the given key. Any exception it throws propagates
	 * to the generic handler in checkCSIMKey.
	 */
	private static String decrypt(String string, String encryptionKey)
			throws Exception {
			StringEncrypter encrypter = new StringEncrypter(encryptionKey);
			String decryptedString =  encrypter.decrypt(string);
			return decryptedString;
	}

}
