/*
 * Loads the Typesafe configuration once, when the class initialises, and reads a string or a
 * string list by path, converting the list to a Scala Seq.
 */
package util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import scala.collection.Seq;
import scala.jdk.javaapi.CollectionConverters;

public class Configurations {
    private static final Config config = ConfigFactory.load();

    public static String getString(String path) {
        return config.getString(path);
    }

    public static Seq<String> getStringSeq(String path) {
        return CollectionConverters.asScala(config.getStringList(path));
    }
}
