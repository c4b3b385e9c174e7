package ru.seltevo.bgbilling.client.event;

// событие на перестроение меню или тулбара
public class UpdateMenuTolbarEvent
{
}
