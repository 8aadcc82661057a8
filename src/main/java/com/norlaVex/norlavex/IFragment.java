package com.norlaVex.norlavex;

/**
 * Interface of our Fragments. Allowing them to have a common {@link #getMessage()}
 * method
 */
public interface IFragment {
    /**
     * Text the fragment gives its host; ContactsFragment returns an empty string.
     */
    String getMessage();
}
