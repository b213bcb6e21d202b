/*
 * Enumerates the four states an option can be in.
 */
package ru.norbetia.shared.ui

internal enum class OptionState { IDLE, RIGHT, MINE, DIM }
