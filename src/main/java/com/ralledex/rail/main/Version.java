package com.ralledex.rail.main;

/**
 * 服务器上的版本信息，由VersionInfo持有
 */
public class Version
{
}
