// Stand-in for the game-services SDK's status; the stand-in never refuses, so none is named.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
