/*
 * Mutable holder for one character's number, age, job and balance; reporters read its public
 * fields directly.
 */
package com.fentalix.mboss.statistics;

public class CharacterInfo
{
    public int number;

    public double balance;
    public int age;
    public String job;

    public CharacterInfo(int number, int age, String job, double balance)
    {
        this.balance = balance;
        this.number = number;

        this.age = age;
        this.job = job;
    }
}
