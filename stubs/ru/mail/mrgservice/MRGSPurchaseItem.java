package ru.mail.mrgservice;

/**
 * Stands in for My.com's MRGS store item; nothing in the game reads one.
 */
public class MRGSPurchaseItem
{
}
