package ru.mail.mrgservice;

import java.util.HashMap;

/**
 * Stands in for My.com's MRGS map of server answers.
 */
public class MRGSMap extends HashMap<Object, Object>
{
}
